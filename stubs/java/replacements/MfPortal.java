/* Replacement for the Ministry of Finance's old web portal (ppuslugi), which this machine can't
 * reach. Three steps: GET / opens a session (cookie, fast-ver-last, fast-ver-source),
 * POST _/ExecuteAction opens the form, POST _/EventOccurred with b-7=<nip> answers
 * {"html":"…"} whose #caption2_b-3 holds the status from stubs/data/register.json. */
package replacements;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MfPortal implements HttpHandler {

    private static final String SENTENCE = "Podmiot o podanym identyfikatorze podatkowym NIP ";

    /** Session id to the last FAST_VERLAST__ handed out. */
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String step = exchange.getRequestURI().getPath().substring("/portal/".length());
        if (step.isEmpty() && "GET".equals(exchange.getRequestMethod())) {
            String session = UUID.randomUUID().toString();
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
            answer(exchange, session, "<html><body>e-Deklaracje</body></html>", "text/html");
            return;
        }
        String session = session(exchange.getRequestHeaders().get("Cookie"));
        Map<String, String> form = form(exchange.getRequestBody());
        if (session == null || !String.valueOf(sessions.get(session)).equals(form.get("FAST_VERLAST__"))) {
            Replacements.send(exchange, 400, "{\"error\":\"Sesja wygasła\"}");
        } else if ("_/ExecuteAction".equals(step) && "1005".equals(form.get("ACTION__"))) {
            answer(exchange, session, "{}", "application/json");
        } else if ("_/EventOccurred".equals(step) && form.containsKey("b-7")) {
            JsonObject body = new JsonObject();
            body.addProperty("html", "<div class=\"Caption\"><span id=\"caption2_b-3\">"
                    + status(form.get("b-7")) + "</span></div>");
            answer(exchange, session, body.toString(), "application/json");
        } else {
            Replacements.send(exchange, 404, "{}");
        }
    }

    private void answer(HttpExchange exchange, String session, String body, String type) throws IOException {
        int verLast = sessions.merge(session, 1, Integer::sum);
        exchange.getResponseHeaders().add("fast-ver-last", String.valueOf(verLast));
        exchange.getResponseHeaders().add("fast-ver-source", "srv-" + session.substring(0, 8));
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * Answers only from the local register.json file, unlike the live portal, which checks the
     * Ministry's real VAT register. Any NIP the file does not list gets the closing fallback
     * sentence, and any statusVat other than the two matched gets the default sentence.
     */
    private static String status(String nip) throws IOException {
        for (JsonElement entity : Replacements.data("register.json")) {
            JsonObject subject = entity.getAsJsonObject();
            if (subject.get("nip").getAsString().equals(nip)) {
                switch (subject.get("statusVat").getAsString()) {
                    case "Czynny":
                        return SENTENCE + "jest zarejestrowany jako podatnik VAT czynny";
                    case "Zwolniony":
                        return SENTENCE + "jest zarejestrowany jako podatnik VAT zwolniony";
                    default:
                        return SENTENCE + "nie jest zarejestrowany jako podatnik VAT";
                }
            }
        }
        return SENTENCE + "nie figuruje w rejestrze VAT";
    }

    private String session(List<String> cookieHeaders) {
        if (cookieHeaders != null) {
            for (String header : cookieHeaders) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && "JSESSIONID".equals(pair[0]) && sessions.containsKey(pair[1].trim())) {
                        return pair[1].trim();
                    }
                }
            }
        }
        return null;
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return form;
    }
}
