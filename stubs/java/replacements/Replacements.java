/* Replacement servers on 127.0.0.1 for the public services the engines call (the White List API,
 * VIES and the Ministry's old portal), which this machine can't reach. They answer from the data
 * files in stubs/data (system property stubs.data). */
package replacements;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class Replacements {

    private Replacements() {
    }

    /**
     * Starts the three replacements on 127.0.0.1:port (0 picks a free port) and points the
     * engines' settings at them.
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/search/nip/", new WhiteListApi());
        server.createContext("/ms/", new ViesApi());
        server.createContext("/portal/", new MfPortal());
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("mf.api.url", base);
        System.setProperty("vies.api.url", base + "ms/");
        System.setProperty("mf.portal.url", base + "portal/");
        return server;
    }

    static JsonArray data(String file) throws IOException {
        String dir = System.getProperty("stubs.data", "stubs/data");
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dir, file)), StandardCharsets.UTF_8))
                .getAsJsonArray();
    }

    static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
