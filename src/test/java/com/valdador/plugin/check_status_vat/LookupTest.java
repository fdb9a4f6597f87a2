package com.valdador.plugin.check_status_vat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.plugin.check_status_vat.engine.EngineMF;
import com.valdador.plugin.check_status_vat.engine.EngineMFWebAPI;
import com.valdador.plugin.check_status_vat.engine.StatusCode;
import com.valdador.plugin.check_status_vat.schemas.StatusNIPDto;
import com.valdador.plugin.check_status_vat.service.StatusService;

import org.junit.jupiter.api.Test;

import replacements.Replacements;
import replacements.WhiteListApi;

class LookupTest {

    private final StatusService service = Platform.CONTEXT.getBean(StatusService.class);

    @Test
    void eachRegisterAndViesAnswerHasItsStatus() {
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
            assertEquals(c[0], dto.getNip());
        }
        assertEquals("Response failed with: INVALID_INPUT", service.getOne("DE1").getStatus());
    }

    @Test
    void whiteListErrorMessageIsGivenBackAndNotCached() {
        EngineMFWebAPI engine = Platform.CONTEXT.getBean(EngineMFWebAPI.class);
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
    void unreachableServicesGiveNoConnection() throws Exception {
        int port = Platform.server.getAddress().getPort();
        Platform.server.stop(0);
        try {
            StatusNIPDto pl = service.getOne("1111111111");
            StatusNIPDto eu = service.getOne("FR12345678901");
            assertEquals(StatusCode.WEBSITE_IS_UNAVAILABLE, pl.getStatusCode());
            assertEquals(StatusCode.WEBSITE_IS_UNAVAILABLE, eu.getStatusCode());
            assertTrue(eu.getStatus().contains("VIES"));
        } finally {
            Platform.server = Replacements.start(port);
        }
        // a failure is not cached
        assertEquals(StatusCode.ACTIVE_VIES, service.getOne("FR12345678901").getStatusCode());
    }

    @Test
    void legacyPortalStepsGiveTheStatusSentence() {
        assertEquals("Podmiot o podanym identyfikatorze podatkowym NIP jest zarejestrowany jako podatnik VAT zwolniony",
                EngineMF.get().getStatusVat("779-236-48-55"));
    }
}
