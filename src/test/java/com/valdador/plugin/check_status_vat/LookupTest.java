/*
 * Checks lookups through StatusService, EngineMFWebAPI and EngineMF against the replacement
 * services: the status code for each kind of answer, which answers are cached, what happens when
 * the services are stopped or answer with nothing, and the legacy portal path, including lookups
 * running at the same time.
 */
package com.valdador.plugin.check_status_vat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.plugin.check_status_vat.engine.EngineMF;
import com.valdador.plugin.check_status_vat.engine.EngineMFWebAPI;
import com.valdador.plugin.check_status_vat.engine.StatusCode;
import com.valdador.plugin.check_status_vat.schemas.StatusNIPDto;
import com.valdador.plugin.check_status_vat.service.StatusService;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

import replacements.MfPortal;
import replacements.Replacements;
import replacements.WhiteListApi;

class LookupTest {

    private static final String NOT_FIGURED = "Podmiot o podanym identyfikatorze podatkowym NIP nie figuruje w rejestrze VAT";

    /**
     * The service comes from the shared context, so its caches persist across tests, and each test
     * uses numbers the others do not.
     */
    private final StatusService service = Platform.CONTEXT.getBean(StatusService.class);

    @Test
    void eachRegisterAndViesAnswerHasItsStatus() {
        // The inputs mix prefixes, spaces, dashes and lower case; each row names the code its
        // answer must give.
        Object[][] cases = {
            {"5260250274", StatusCode.ACTIVE},
            {"PL 779-236-48-55", StatusCode.RELEASED},
            {"1234563218", StatusCode.UNREGISTERED},
            {"9511234560", StatusCode.NOT_FIGURED},
            {"de 123456789", StatusCode.ACTIVE_VIES},
            {"CZ12345678", StatusCode.INACTIVE_VIES},
            {"DE1", StatusCode.UNKNOWN},
            {"5260250275", StatusCode.INCORRECT},
            {" ", StatusCode.INCORRECT},
            {"US123456789", StatusCode.OUTSIDE_THE_EU},
        };
        for (Object[] c : cases) {
            StatusNIPDto dto = service.getOne((String) c[0]);
            assertEquals(c[1], dto.getStatusCode(), c[0] + ": " + dto.getStatus());
            // The returned NIP is the input exactly as typed, not a normalised form.
            assertEquals(c[0], dto.getNip());
        }
        // For an unknown answer the status text is the service's own error message.
        assertEquals("Response failed with: INVALID_INPUT", service.getOne("DE1").getStatus());
    }

    @Test
    void whiteListErrorMessageIsGivenBackAndNotCached() {
        EngineMFWebAPI engine = Platform.CONTEXT.getBean(EngineMFWebAPI.class);
        // SEARCHES counts requests that reach the search service: an error answer is fetched again
        // on the second call (two requests), while a valid number is fetched once and then served
        // from the cache (one request).
        int before = WhiteListApi.SEARCHES.get();
        String status = engine.getStatusVat("12-345");
        assertTrue(status.startsWith("Pole 'NIP' ma nieprawidłową długość"), status);
        assertEquals(status, engine.getStatusVat("12-345"));
        assertEquals(before + 2, WhiteListApi.SEARCHES.get());
        engine.getStatusVat("6770011221");
        engine.getStatusVat("6770011221");
        assertEquals(before + 3, WhiteListApi.SEARCHES.get());
    }

    @Test
    void unreachableOrEmptyServicesGiveNoConnectionAndNothingIsCached() throws Exception {
        int port = Platform.server.getAddress().getPort();
        // The port is remembered so the replacements can be started again at the same address in
        // the finally block.
        Platform.server.stop(0);
        HttpServer empty = null;
        try {
            StatusNIPDto pl = service.getOne("1111111111");
            StatusNIPDto eu = service.getOne("FR12345678901");
            assertEquals(StatusCode.WEBSITE_IS_UNAVAILABLE, pl.getStatusCode());
            assertEquals(StatusCode.WEBSITE_IS_UNAVAILABLE, eu.getStatusCode());
            // The EU failure text names VIES, which tells it apart from the Polish register's
            // failure text.
            assertTrue(eu.getStatus().contains("VIES"));
            // 200 with an empty body; the old portal opens its session but gives an empty last answer
            MfPortal portal = new MfPortal();
            empty = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            empty.createContext("/", exchange -> {
                // The pattern matches "/portal/" and "/portal/_/ExecuteAction", which go to a
                // fresh portal; every other path gets 200 with no body (length -1).
                if (exchange.getRequestURI().getPath().matches("/portal/(_/ExecuteAction)?")) {
                    portal.handle(exchange);
                } else {
                    exchange.sendResponseHeaders(200, -1);
                    exchange.close();
                }
            });
            empty.start();
            // Each call uses a number not asked before, so the answer cannot come from a cache.
            assertEquals(StatusCode.WEBSITE_IS_UNAVAILABLE, service.getOne("2222222222").getStatusCode());
            assertEquals(StatusCode.WEBSITE_IS_UNAVAILABLE, service.getOne("IT12345678901").getStatusCode());
            assertEquals("Brak połączenia z Internetem – kontrahent nie został zweryfikowany w bazie MF",
                    EngineMF.get().getStatusVat("8888888888"));
        } finally {
            if (empty != null) {
                empty.stop(0);
            }
            // Platform.server is replaced with the new instance so later tests and their stops use
            // the running server.
            Platform.server = Replacements.start(port);
        }
        // a failure is not cached
        assertEquals(StatusCode.ACTIVE_VIES, service.getOne("FR12345678901").getStatusCode());
        assertEquals(NOT_FIGURED, EngineMF.get().getStatusVat("8888888888"));
    }

    @Test
    void legacyPortalStepsGiveTheStatusSentence() throws Exception {
        // A dashed number goes through the legacy portal steps and gets the exempt sentence.
        assertEquals("Podmiot o podanym identyfikatorze podatkowym NIP jest zarejestrowany jako podatnik VAT zwolniony",
                EngineMF.get().getStatusVat("779-236-48-55"));
        // lookups of uncached numbers at the same time keep their own portal sessions
        ExecutorService pool = Executors.newFixedThreadPool(6);
        List<Future<String>> statuses = new ArrayList<>();
        // Six threads ask for the six numbers 4000000000 to 4000000005 at once, and each must get
        // its own "not figured" answer.
        for (int i = 0; i < 6; i++) {
            String nip = "400000000" + i;
            statuses.add(pool.submit(() -> EngineMF.get().getStatusVat(nip)));
        }
        for (Future<String> status : statuses) {
            assertEquals(NOT_FIGURED, status.get());
        }
        // The pool is shut down only after every future has been read.
        pool.shutdown();
    }
}
