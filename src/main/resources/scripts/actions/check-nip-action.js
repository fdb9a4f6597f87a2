/*
 * Akcja formularza check-nip-action: po kliknięciu przycisku albo zmianie zmiennej sprawdza status
 * VAT numeru NIP w serwlecie wtyczki (status/one) i wpisuje kod statusu oraz status do formularza.
 */
PWFL.actions.register('check-nip-action', function (action) {
    var params = action.params;
    // Komentarz jest wyświetlany jako HTML: NIP i status zostają tekstem.
    function html(text) {
        return String(text).replace(/[&<>"']/g, function (c) {
            return {'&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;', "'": '&#39;'}[c];
        });
    }
    if (action.event !== 'click' && action.event !== 'change') {
        return;
    }
    return fetch(action.servletUrl + 'status/one?nip=' + encodeURIComponent(params['nip'] || ''))
        .then(function (response) {
            return response.json();
        })
        .then(function (result) {
            if (params['controller-var']) {
                action.form.set(params['controller-var'], result.statusCode);
            }
            if (params['status']) {
                action.form.set(params['status'], result.status);
            }
            if (params['on-off-comment']) {
                action.addComment('NIP: ' + html(result.nip) + '<br>Status: ' + html(result.status));
            }
        });
});
