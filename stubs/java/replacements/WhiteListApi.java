/* Replacement for the Ministry of Finance's White List API (wl-api), which this machine can't
 * reach: GET /api/search/nip/{nip}?date=yyyy-MM-dd answers from stubs/data/register.json. */
package replacements;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class WhiteListApi implements HttpHandler {

    /** Searches answered so far, errors included. */
    public static final AtomicInteger SEARCHES = new AtomicInteger();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        SEARCHES.incrementAndGet();
        String nip = exchange.getRequestURI().getPath().substring("/api/search/nip/".length());
        String query = exchange.getRequestURI().getQuery();
        String date = null;
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("date=")) {
                    date = pair.substring(5);
                }
            }
        }
        if (date == null || date.isEmpty()) {
            error(exchange, "WL-101", "Pole 'data' nie może być puste.");
            return;
        }
        try {
            // This stub checks only the date's format. The Ministry's service also refuses a date
            // in the future, so such requests fail there.
            LocalDate.parse(date);
        } catch (DateTimeParseException e) {
            error(exchange, "WL-102", "Pole 'data' ma nieprawidłowy format.");
            return;
        }
        if (!nip.matches("\\d{10}")) {
            error(exchange, "WL-113", "Pole 'NIP' ma nieprawidłową długość. Wymagane 10 znaków (" + nip + ").");
            return;
        }
        JsonElement subject = JsonNull.INSTANCE;
        for (JsonElement entity : Replacements.data("register.json")) {
            if (nip.equals(entity.getAsJsonObject().get("nip").getAsString())) {
                subject = entity;
            }
        }
        JsonObject result = new JsonObject();
        result.add("subject", subject);
        result.addProperty("requestId", UUID.randomUUID().toString().substring(0, 13));
        JsonObject response = new JsonObject();
        response.add("result", result);
        Replacements.send(exchange, 200, response.toString());
    }

    private static void error(HttpExchange exchange, String code, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        Replacements.send(exchange, 400, body.toString());
    }
}
