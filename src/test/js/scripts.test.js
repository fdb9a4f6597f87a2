'use strict';
const test = require('node:test');
const assert = require('node:assert');
const http = require('node:http');
const path = require('node:path');
const {run} = require('../../../stubs/form/runtime.js');

const SCRIPTS = path.join(__dirname, '../../main/resources/scripts/');
const STATUSES = {'5260250274': ['czynny', 'CZYNNY'], 'US1': ['spoza UE', 'POZA_UE']};
const requests = [];

// The servlet's answers for the NIPs above, as StatusController gives them.
function status(nip, skipEmptyValue) {
    if (!nip && skipEmptyValue) {
        return {nip, status: '', statusCode: null};
    }
    const [text, code] = STATUSES[nip] || ['Niepoprawny nr NIP', 'NIEPOPRAWNY'];
    return {nip, status: text, statusCode: code};
}

const servlet = http.createServer((request, response) => {
    const url = new URL(request.url, 'http://127.0.0.1');
    requests.push(url.pathname + url.search);
    let body = '';
    request.on('data', (chunk) => { body += chunk; });
    request.on('end', () => {
        const skip = url.searchParams.get('skipEmptyValue') === 'true';
        const answer = url.pathname === '/status/one' ? status(url.searchParams.get('nip'))
            : {data: JSON.parse(body).map((row) => Object.assign(status(row.nip, skip), {row: row.row})), total: 0};
        response.setHeader('Content-Type', 'application/json');
        response.end(JSON.stringify(answer));
    });
});
let servletUrl;
test.before(() => new Promise((resolve) => servlet.listen(0, '127.0.0.1', () => {
    servletUrl = 'http://127.0.0.1:' + servlet.address().port + '/';
    resolve();
})));
test.after(() => servlet.close());

test('check-nip-action writes code, status and the comment', async () => {
    const result = await run(SCRIPTS + 'actions/check-nip-action.js', {
        action: 'check-nip-action', event: 'change', servlet: servletUrl, variables: {nip_k: '5260250274'},
        params: {'nip': '#{nip_k}', 'controller-var': 'kod', 'status': 'status_vat', 'on-off-comment': true}
    });
    assert.strictEqual(result.variables.kod, 'CZYNNY');
    assert.strictEqual(result.variables.status_vat, 'czynny');
    assert.deepStrictEqual(result.comments, ['NIP: 5260250274<br>Status: czynny']);
    const typed = await run(SCRIPTS + 'actions/check-nip-action.js', {
        action: 'check-nip-action', servlet: servletUrl, variables: {nip_k: 'DE<12>&3'},
        params: {'nip': '#{nip_k}', 'on-off-comment': true}
    });
    assert.deepStrictEqual(typed.comments, ['NIP: DE&lt;12&gt;&amp;3<br>Status: Niepoprawny nr NIP']);
});

test('check-nip-action-tab writes every row, skips empty values and runs only on its events', async () => {
    const input = (event, params) => ({
        action: 'check-nip-action-tab', event, servlet: servletUrl, variables: {nipy: ['5260250274', '', 'US1']},
        params: Object.assign({'nip': 'nipy', 'status': 'statusy', 'on-init': false, 'on-updated': true}, params)
    });
    const script = SCRIPTS + 'actions/check-nip-action-tab.js';
    const all = await run(script, input('click', {'controller-var': 'kody'}));
    assert.deepStrictEqual(all.variables.statusy, ['czynny', 'Niepoprawny nr NIP', 'spoza UE']);
    assert.deepStrictEqual(all.variables.kody, ['CZYNNY', 'NIEPOPRAWNY', 'POZA_UE']);
    assert.strictEqual(requests.pop(), '/status/multi?skipEmptyValue=false');

    const skipped = await run(script, input('update', {'controller-var': 'kody', 'skip-empty-value': true}));
    assert.deepStrictEqual(skipped.variables.statusy, ['czynny', '', 'spoza UE']);
    assert.deepStrictEqual(skipped.variables.kody, ['CZYNNY', '', 'POZA_UE']);

    const noController = await run(script, input('click', {}));
    assert.strictEqual(noController.variables.kody, undefined);
    assert.strictEqual(noController.variables.statusy.length, 3);

    const count = requests.length;
    const init = await run(script, input('init', {}));
    assert.strictEqual(init.variables.statusy, undefined);
    assert.strictEqual(requests.length, count);
});

test('validator callback comments on yes when asked, and keeps the form on no', async () => {
    const script = SCRIPTS + 'validators-callbacks/status-vat-validator-callback.js';
    const payload = {msg: 'NIP: US1<br>Status: spoza UE', title: 'Ostrzeżenie', commentMsg: 'NIP: US1', addComment: true};
    const yes = await run(script, {validator: 'status-vat-validator', payload, answer: true});
    assert.strictEqual(yes.goesOn, true);
    assert.deepStrictEqual(yes.comments, ['NIP: US1']);
    const no = await run(script, {validator: 'status-vat-validator', payload, answer: false});
    assert.strictEqual(no.goesOn, false);
    assert.deepStrictEqual(no.comments, []);
});

test('designer form of the table action enables on-init and on-updated only on the table', async () => {
    const script = SCRIPTS + 'dpwe/dpwe-check-nip-action-tab-form.js';
    const button = await run(script, {component: 'check-nip-action-tab', destination: 'dtButton'});
    assert.strictEqual(button.fields['on-init'].disabled, true);
    assert.strictEqual(button.fields['on-updated'].disabled, true);
    const table = await run(script, {component: 'check-nip-action-tab', destination: 'variableSet'});
    assert.strictEqual(table.fields['on-init'].disabled, false);
});

test('designer form of the validator offers CommentType and enables on-off-comment only for UNSET', async () => {
    const result = await run(SCRIPTS + 'dpwe/dpwe-check-nip-validator-form.js', {
        component: 'status-vat-validator', fields: {'comment-type': {value: 'UNSET'}},
        changes: [{field: 'comment-type', value: 'ALL'}]
    });
    assert.deepStrictEqual([...result.fields['comment-type'].options], ['CONFIRM', 'ALL', 'UNSET', 'NONE']);
    assert.strictEqual(result.fields['on-off-comment'].disabled, true);
});
