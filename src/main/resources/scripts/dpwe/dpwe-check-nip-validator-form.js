/*
 * Formularz designera walidatora status-vat-validator: comment-type przyjmuje tylko wartości
 * CommentType, a on-off-comment liczy się (i jest włączone) tylko przy comment-type UNSET.
 */
PWFL.components.registerForm('status-vat-validator', function (form) {
    var commentType = form.field('comment-type');
    commentType.options = ['CONFIRM', 'ALL', 'UNSET', 'NONE'];

    function update() {
        form.field('on-off-comment').disabled = String(commentType.value).toUpperCase() !== 'UNSET';
    }

    update();
    form.onChange('comment-type', update);
});
