/* Replacement for the EU's VIES REST service, which this machine can't reach:
 * GET /ms/{country}/vat/{number} answers from stubs/data/vies.json. */
package replacements;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDate;

public class ViesApi implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // /ms/{country}/vat/{number}
        String[] parts = exchange.getRequestURI().getPath().split("/");
        JsonObject response = new JsonObject();
        response.addProperty("isValid", false);
        response.addProperty("requestDate", LocalDate.now().toString());
        // Only INVALID_INPUT, VALID and INVALID ever come back, each with HTTP 200. The live VIES
        // service can also report unavailability errors such as MS_UNAVAILABLE, which this handler
        // never produces.
        if (parts.length != 5 || !parts[2].matches("[A-Z]{2}") || !"vat".equals(parts[3])
                || !parts[4].matches("[0-9A-Z]{2,12}")) {
            response.addProperty("userError", "INVALID_INPUT");
            Replacements.send(exchange, 200, response.toString());
            return;
        }
        response.addProperty("userError", "INVALID");
        response.addProperty("name", "---");
        response.addProperty("address", "---");
        for (JsonElement element : Replacements.data("vies.json")) {
            JsonObject entry = element.getAsJsonObject();
            if (parts[2].equals(entry.get("countryCode").getAsString())
                    && parts[4].equals(entry.get("vatNumber").getAsString())) {
                boolean valid = entry.get("valid").getAsBoolean();
                response.addProperty("isValid", valid);
                response.addProperty("userError", valid ? "VALID" : "INVALID");
                response.add("name", entry.get("name"));
                response.add("address", entry.get("address"));
            }
        }
        response.addProperty("vatNumber", parts[4]);
        Replacements.send(exchange, 200, response.toString());
    }
}
