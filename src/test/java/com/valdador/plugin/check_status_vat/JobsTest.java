/*
 * Runs the job components end to end through Platform and Example against the replacement
 * services, then checks the variables they fill, the comments they store, their definitions
 * against messages.properties, and the servlet's JSON answers over HTTP.
 */
package com.valdador.plugin.check_status_vat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.plugin.check_status_vat.categories.Categories;
import com.valdador.pwfl.workflow.invocable.DefinitionBuilder;
import com.valdador.pwfl.workflow.invocable.ParameterBuilder;

import example.Example;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.Test;

class JobsTest {

    /**
     * The active-taxpayer sentence, expected both as a variable's value and inside the written
     * comment.
     */
    private static final String ACTIVE = "Podmiot o podanym identyfikatorze podatkowym NIP jest zarejestrowany jako podatnik VAT czynny";

    @Test
    void statusVatAppAsApplicationComments() throws Exception {
        // "status=" and "controller-var=" create single variables that start out null; execute
        // fills one with the sentence and the other with its code.
        Example.Run run = Platform.run("status-vat-app", "execute", "nip=5260250274", "status=", "controller-var=");
        assertEquals(ACTIVE, run.variables.get("status").getValue());
        assertEquals("CZYNNY", run.variables.get("controller-var").getValue());
        // The comment has the form "NIP: <nip><br>Status: <sentence>" and carries the activity id
        // that run puts in the context.
        assertEquals("NIP: 5260250274<br>Status: " + ACTIVE, Platform.comments().get(0).getComment());
        assertEquals(Example.ACTIVITY_ID, Platform.comments().get(0).getActivityId());
    }

    @Test
    void statusVatAppAsVariableSetter() throws Exception {
        // With on-off-comment=false the setter still fills the code but writes no comment;
        // Platform.run empties the list first, so it must stay empty.
        Example.Run run = Platform.run("status-vat-app", "set", "nip=US1", "controller-var=", "on-off-comment=false");
        assertEquals("POZA_UE", run.variables.get("controller-var").getValue());
        assertTrue(Platform.comments().isEmpty());
    }

    @Test
    void statusVatTabAppIntoArraysOrJoinedText() throws Exception {
        // Three rows, the middle one empty; with skip-empty-value=true that row's entries stay ""
        // in both array variables.
        Example.Run arrays = Platform.run("status-vat-tab-app", "execute", "nips=[5260250274,,US1]", "status=[]",
                "controller-var=[]", "skip-empty-value=true");
        assertArrayEquals(new String[] {ACTIVE, "", "NIP spoza PL i UE – nie podlega weryfikacji"},
                (String[]) arrays.variables.get("status").getValue());
        assertArrayEquals(new String[] {"CZYNNY", "", "POZA_UE"}, (String[]) arrays.variables.get("controller-var").getValue());
        // With a single variable the codes are joined with commas, and without skipping, the empty
        // row comes out as NIEPOPRAWNY.
        Example.Run joined = Platform.run("status-vat-tab-app", "set", "nips=[5260250274,,US1]", "controller-var=");
        assertEquals("CZYNNY,NIEPOPRAWNY,POZA_UE", joined.variables.get("controller-var").getValue());
    }

    @Test
    void everyComponentHasItsCategoryAndMessages() throws Exception {
        Properties messages = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/messages.properties")) {
            messages.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        Map<String, DefinitionBuilder<?>> components = Example.components(Platform.CONTEXT);
        // Exactly six beans carry a @Define method.
        assertEquals(6, components.size());
        for (DefinitionBuilder<?> component : components.values()) {
            assertEquals(Categories.NIPCHECKER, component.getCategory());
            assertNotNull(messages.getProperty(component.getCategory().getName()));
            assertNotNull(messages.getProperty(component.getName()), component.getName());
            assertNotNull(messages.getProperty(component.getDescription()), component.getDescription());
            for (ParameterBuilder<?> parameter : component.getParameters()) {
                assertNotNull(messages.getProperty(parameter.getName()), parameter.getName());
                // Descriptions are optional, but one that is set must exist as a key.
                assertTrue(parameter.getDescription() == null || messages.containsKey(parameter.getDescription()),
                        parameter.getDescription());
            }
        }
    }

    @Test
    void servletAnswersOneAndMulti() throws Exception {
        // Port 0 picks a free port; the base URL below reads the one actually bound.
        Server server = Example.serve(Platform.CONTEXT, 0);
        try {
            String base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/status/";
            JsonNode one = call(base + "one?nip=5260250274", null);
            assertEquals("CZYNNY", one.get("statusCode").asText());
            assertEquals(ACTIVE, one.get("status").asText());
            // Two posted rows keep their row numbers in the answer, and with skipEmptyValue the
            // blank NIP comes back with an empty status.
            JsonNode multi = call(base + "multi?skipEmptyValue=true", "[{\"nip\":\"US1\",\"row\":4},{\"nip\":\"\",\"row\":5}]");
            assertEquals(2, multi.get("total").asInt());
            assertEquals(4, multi.get("data").get(0).get("row").asInt());
            assertEquals("POZA_UE", multi.get("data").get(0).get("statusCode").asText());
            assertEquals("", multi.get("data").get(1).get("status").asText());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop();
        }
    }

    /**
     * A null body sends a GET, otherwise the body is POSTed as JSON; the status must be 200 before
     * the answer is parsed as a JSON tree.
     */
    private static JsonNode call(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            // setDoOutput is required before getOutputStream, and the body has to be written
            // before the response code is read.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, connection.getResponseCode());
        return new ObjectMapper().readTree(connection.getInputStream());
    }
}
