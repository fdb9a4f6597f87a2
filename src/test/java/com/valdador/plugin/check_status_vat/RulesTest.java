/*
 * Unit checks of the plug-in's rules: country detection and the Polish checksum in
 * VerificationNIP, the mapping from engine sentences to StatusCode codes, and CommentMsgService's
 * message formats, HTML escaping, length limit and default user.
 */
package com.valdador.plugin.check_status_vat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.plugin.check_status_vat.engine.CountryCode;
import com.valdador.plugin.check_status_vat.engine.StatusCode;
import com.valdador.plugin.check_status_vat.engine.VerificationNIP;
import com.valdador.plugin.check_status_vat.schemas.StatusNIPTabDto;
import com.valdador.plugin.check_status_vat.service.CommentMsgService;
import com.valdador.pwfl.workflow.process.Comment;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class RulesTest {

    @Test
    void countryComesFromPrefixOrTenDigits() {
        // The prefix is read in any letter case; ten digits, with or without dashes or a PL
        // prefix, mean Poland, while nine digits, a non-EU prefix or a single digit fall outside
        // the EU.
        assertEquals(CountryCode.DE, VerificationNIP.getCountry("de123456789"));
        assertEquals(CountryCode.PL, VerificationNIP.getCountry("PL5260250274"));
        assertEquals(CountryCode.PL, VerificationNIP.getCountry("526-025-02-74"));
        assertEquals(CountryCode.SPOZA_UE, VerificationNIP.getCountry("526025027"));
        assertEquals(CountryCode.SPOZA_UE, VerificationNIP.getCountry("US123456789"));
        assertEquals(CountryCode.SPOZA_UE, VerificationNIP.getCountry("5"));
    }

    @Test
    void polishChecksum() {
        // Dashes are ignored by the checksum, changing the last digit breaks it, and nine digits
        // fail.
        assertTrue(VerificationNIP.verifyPL("526-025-02-74"));
        assertFalse(VerificationNIP.verifyPL("5260250275"));
        assertFalse(VerificationNIP.verifyPL("526025027"));
        // remainder 10 never matches a digit
        assertFalse(VerificationNIP.verifyPL("1000000000"));
    }

    @Test
    void everyEngineSentenceHasItsCode() {
        // Both unavailable sentences map to one code, and a sentence not in the list maps to
        // NIEZNANY.
        String[][] cases = {
            {"Podmiot o podanym identyfikatorze podatkowym NIP jest zarejestrowany jako podatnik VAT czynny", "CZYNNY"},
            {"Podmiot o podanym identyfikatorze podatkowym NIP jest zarejestrowany jako podatnik VAT zwolniony", "ZWOLNIONY"},
            {"Podmiot o podanym identyfikatorze podatkowym NIP nie jest zarejestrowany jako podatnik VAT", "NIEZAREJESTROWANY"},
            {"Podmiot o podanym identyfikatorze podatkowym NIP nie figuruje w rejestrze VAT", "NIE_FIGURUJE"},
            {"Niepoprawny nr NIP", "NIEPOPRAWNY"},
            {"NIP spoza PL i UE – nie podlega weryfikacji", "POZA_UE"},
            {"Tak, numer VAT aktywny", "VIES_AKTYWNY"},
            {"Nie, numer VAT nieaktywny", "VIES_NIEAKTYWNY"},
            {"Brak połączenia z Internetem – kontrahent nie został zweryfikowany w bazie MF", "STRONA_NIEDOSTEPNA"},
            {"Brak połączenia z Internetem – kontrahent europejski nie został zweryfikowany w systemie VIES", "STRONA_NIEDOSTEPNA"},
            {"Response failed with: INVALID_INPUT", "NIEZNANY"},
        };
        for (String[] c : cases) {
            // getCode turns the sentence into a StatusCode, and that code's getCode gives its
            // Polish code string.
            assertEquals(c[1], StatusCode.getCode(c[0]).getCode(), c[0]);
        }
    }

    @Test
    void messagesForOneAndManyRows() {
        CommentMsgService service = Platform.CONTEXT.getBean(CommentMsgService.class);
        StatusNIPTabDto first = row("5260250274", "A", 0);
        // One row gives the plain form; several rows are numbered from one ("[row + 1]", so row 3
        // shows as [4]) and joined with <br>.
        assertEquals("NIP: 5260250274<br>Status: A", service.createMessage(Collections.singletonList(first)));
        assertEquals("[1] NIP: 5260250274 Status: A<br>[4] NIP: 123 Status: B",
                service.createMessage(Arrays.asList(first, row("123", "B", 3))));
        // the comment is shown as HTML: a typed NIP keeps its characters as text
        assertEquals("NIP: DE&lt;12&gt;&amp;3<br>Status: A", service.createMessage("DE<12>&3", "A"));
        // Escaping also applies to each row of the numbered form.
        assertEquals("[1] NIP: 5260250274 Status: A<br>[2] NIP: &lt;b&gt; Status: B",
                service.createMessage(Arrays.asList(first, row("<b>", "B", 1))));
        // A connection-failure status is replaced by a message about the ministry being
        // unreachable.
        assertTrue(service.commentWhenConnectionWithMFIsUnavailable("Brak połączenia z Internetem – x").startsWith("Brak połączenia z Ministerstwem"));
    }

    @Test
    void commentSkipsBlankCutsLongAndDefaultsUser() {
        CommentMsgService service = Platform.CONTEXT.getBean(CommentMsgService.class);
        // The shared list is cleared by hand because this test calls the service directly rather
        // than through Platform.run.
        Platform.comments().clear();
        // Blank text writes no comment at all.
        service.comment("  ", "jan", "a", "p");
        assertTrue(Platform.comments().isEmpty());
        char[] text = new char[5000];
        Arrays.fill(text, 'x');
        service.comment(new String(text), " ", "a", "p");
        Comment comment = Platform.comments().get(0);
        // 5000 characters come back as 3903, which fits 3900 kept characters followed by "...".
        assertEquals(3903, comment.getComment().length());
        assertTrue(comment.getComment().endsWith("x..."));
        // A blank user becomes "admin", while the activity and process ids are kept as passed.
        assertEquals("admin", comment.getUserId());
        assertEquals("a", comment.getActivityId());
        assertEquals("p", comment.getProcessId());
    }

    /**
     * Builds a row with a zero-based row number, which the messages print one higher.
     */
    private static StatusNIPTabDto row(String nip, String status, int row) {
        StatusNIPTabDto dto = new StatusNIPTabDto();
        dto.setNip(nip);
        dto.setStatus(status);
        dto.setRow(row);
        return dto;
    }
}
