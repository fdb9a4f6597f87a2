/*
 * Callback walidatora status-vat-validator: pyta użytkownika (tak/nie) tytułem i treścią z
 * MessageConfirm. Na "tak" dodaje komentarz commentMsg, gdy addComment, i formularz idzie dalej;
 * na "nie" formularz zostaje.
 */
PWFL.validators.registerCallback('status-vat-validator', function (payload, ui) {
    return ui.confirm(payload.title, payload.msg).then(function (yes) {
        if (yes && payload.addComment) {
            ui.addComment(payload.commentMsg);
        }
        return yes;
    });
});
