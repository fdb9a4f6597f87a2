/*
 * Akcja formularza check-nip-action-tab: po kliknięciu przycisku tabeli, przy otwarciu formularza
 * (on-init) albo po zmianie tabeli (on-updated) sprawdza każdy wiersz kolumny NIP w serwlecie
 * wtyczki (status/multi) i wpisuje status oraz kod do kolumn, wiersz po wierszu.
 */
PWFL.actions.register('check-nip-action-tab', function (action) {
    var params = action.params;
    var events = {click: true, init: params['on-init'], update: params['on-updated']};
    if (!events[action.event]) {
        return;
    }
    var nips = action.form.getColumn(params['nip']).map(function (nip, row) {
        return {nip: nip, row: row};
    });
    return fetch(action.servletUrl + 'status/multi?skipEmptyValue=' + !!params['skip-empty-value'], {
        method: 'POST',
        headers: {'Content-Type': 'application/json'},
        body: JSON.stringify(nips)
    })
        .then(function (response) {
            return response.json();
        })
        .then(function (result) {
            result.data.forEach(function (item) {
                action.form.setCell(params['status'], item.row, item.status);
                if (params['controller-var']) {
                    action.form.setCell(params['controller-var'], item.row, item.statusCode || '');
                }
            });
        });
});
