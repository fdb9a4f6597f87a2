/*
 * Formularz designera akcji check-nip-action-tab: on-init i on-updated działają tylko dla akcji
 * umieszczonej na samej tabeli (variableSet), więc na przycisku tabeli (dtButton) są wyłączone.
 */
PWFL.components.registerForm('check-nip-action-tab', function (form) {
    var onTable = form.destination === 'variableSet';
    form.field('on-init').disabled = !onTable;
    form.field('on-updated').disabled = !onTable;
});
