/*
 * Runs the validator components through Platform.run, which calls validate when no method is
 * named, and checks the errors, confirmation callbacks and comments they leave for invalid,
 * non-EU, released and unregistered numbers and for tables, along with how comment-type and
 * on-off-comment decide when a comment is written.
 */
package com.valdador.plugin.check_status_vat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.plugin.check_status_vat.schemas.MessageConfirm;
import com.valdador.pwfl.workflow.form.validator.error.ValidationErrors;

import example.Example;

import java.lang.reflect.InvocationTargetException;

import org.junit.jupiter.api.Test;

class ValidatorTest {

    private static final String OUTSIDE = "NIP spoza PL i UE – nie podlega weryfikacji";

    @Test
    void invalidNipIsHardErrorAndConfirmStillComments() throws Exception {
        // An invalid NIP gives two errors: the hard error on the nip variable and the full comment
        // text as a second error; lower-case "confirm" is accepted as a comment type.
        ValidationErrors errors = Platform.run("status-vat-validator", "nip=5260250275", "comment-type=confirm").errors;
        assertEquals(2, errors.getErrors().size());
        assertEquals("Niepoprawny nr NIP", errors.getErrors().get(0).getMessage());
        assertEquals("nip", errors.getErrors().get(0).getVariableId());
        assertEquals("NIP: 5260250275<br>Status: Niepoprawny nr NIP", errors.getErrors().get(1).getMessage());
        assertTrue(errors.getCallbacks().isEmpty());
        assertEquals("NIP: 5260250275<br>Status: Niepoprawny nr NIP", Platform.comments().get(0).getComment());
        // The comment is written under the user that run passes to the component.
        assertEquals(Example.USER, Platform.comments().get(0).getUserId());
    }

    @Test
    void nonEuNipAsksConfirmationAndCommentsByType() throws Exception {
        String comment = "NIP: US1<br>Status: " + OUTSIDE;
        // comment-type, on-off-comment, comment written now, comment left to the callback
        Object[][] cases = {
            {"CONFIRM", "true", false, true},
            {"ALL", "false", true, false},
            {"UNSET", "true", true, false},
            {"UNSET", "false", false, false},
            {"NONE", "true", false, false},
        };
        for (Object[] c : cases) {
            ValidationErrors errors = Platform.run("status-vat-validator", "nip=US1", "comment-type=" + c[0],
                    "on-off-comment=" + c[1]).errors;
            // Each case leaves one MessageConfirm whose message is the comment followed by two
            // <br> and the question.
            MessageConfirm confirm = (MessageConfirm) errors.getCallbacks().get(0);
            assertTrue(errors.getErrors().isEmpty());
            assertEquals(comment + "<br><br>Czy faktura jest poprawna?", confirm.getMsg());
            assertEquals("Ostrzeżenie: Sprawdź fakture", confirm.getTitle());
            assertEquals(comment, confirm.getCommentMsg());
            // Platform.run clears the comments first, so exactly one entry means the comment was
            // written during this run.
            assertEquals(c[2], Platform.comments().size() == 1, c[0] + " " + c[1]);
            assertEquals(c[3], confirm.getAddComment(), c[0] + " " + c[1]);
        }
        // nip-released-msg replaces the whole confirmation message, not just the question.
        MessageConfirm custom = (MessageConfirm) Platform.run("status-vat-validator", "nip=US1",
                "nip-released-msg=Na pewno?").errors.getCallbacks().get(0);
        assertEquals("Na pewno?", custom.getMsg());
    }

    @Test
    void unknownCommentTypeFails() {
        // The component's exception reaches the test wrapped by the reflective call, and an
        // unknown comment type causes IllegalArgumentException.
        InvocationTargetException e = assertThrows(InvocationTargetException.class,
                () -> Platform.run("status-vat-validator", "nip=US1", "comment-type=SOMETIMES"));
        assertInstanceOf(IllegalArgumentException.class, e.getCause());
    }

    @Test
    void releasedAndUnregisteredFollowTheirSwitches() throws Exception {
        // A released number asks for confirmation by default; with nip-released-check=false it
        // gives neither a callback nor an error, yet one comment is still written.
        assertEquals(1, Platform.run("status-vat-validator", "nip=7792364855").errors.getCallbacks().size());
        ValidationErrors released = Platform.run("status-vat-validator", "nip=7792364855", "nip-released-check=false").errors;
        assertTrue(released.getCallbacks().isEmpty() && released.getErrors().isEmpty());
        assertEquals(1, Platform.comments().size());
        // An unregistered number gives two errors by default, and nip-blocked-check=true turns
        // them into one callback.
        ValidationErrors unregistered = Platform.run("status-vat-validator", "nip=1234563218").errors;
        assertEquals(2, unregistered.getErrors().size());
        ValidationErrors blocked = Platform.run("status-vat-validator", "nip=1234563218", "nip-blocked-check=true").errors;
        assertTrue(blocked.getErrors().isEmpty());
        assertEquals(1, blocked.getCallbacks().size());
    }

    @Test
    void tableGivesRowErrorsOrOneConfirmation() throws Exception {
        // Four rows: the invalid row 0 and the non-EU row 2 get row errors, the empty row 1 is
        // skipped, and a third error with no row lists the flagged rows numbered from one.
        ValidationErrors errors = Platform.run("status-vat-validator-tab", "nip=[5260250275,,US1,5260250274]",
                "skip-empty-value=true").errors;
        assertEquals(3, errors.getErrors().size());
        assertEquals(0, errors.getErrors().get(0).getRow());
        assertEquals("Niepoprawny nr NIP", errors.getErrors().get(0).getMessage());
        assertEquals(2, errors.getErrors().get(1).getRow());
        assertEquals("[1] NIP: 5260250275 Status: Niepoprawny nr NIP<br>[3] NIP: US1 Status: " + OUTSIDE,
                errors.getErrors().get(2).getMessage());
        assertNull(errors.getErrors().get(2).getRow());

        // Without skipping, the blank second row gets its own error on row 1.
        ValidationErrors blankRow = Platform.run("status-vat-validator-tab", "nip=[US1,]").errors;
        assertEquals(1, blankRow.getErrors().get(1).getRow());

        // With no invalid row, the non-EU row gives a confirmation instead of errors, its message
        // first and title second.
        ValidationErrors confirm = Platform.run("status-vat-validator-tab", "nip=[5260250274,US1]").errors;
        assertTrue(confirm.getErrors().isEmpty());
        assertEquals("[2] NIP: US1 Status: " + OUTSIDE + "<br><br>Czy faktura jest poprawna?", confirm.getConfirmations().get(0)[0]);
        assertEquals("Ostrzeżenie: Sprawdź fakture", confirm.getConfirmations().get(0)[1]);
    }
}
