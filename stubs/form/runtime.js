/*
 * Stand-in for the workflow platform's browser form runtime (the platform can't be had here), with
 * only what the plug-in's five scripts call. It loads one script, keeps what it registers (actions
 * by id, validator callbacks by validator id, designer forms by component id), holds the form's
 * variables (single values, and table columns as arrays by row), and runs one input:
 *   {"action": id, "params": {...}, "event": "click|change|init|update", "variables": {...}, "servlet": url}
 *   {"validator": id, "payload": {...}, "answer": true|false}
 *   {"component": id, "destination": "dtButton|variableSet|...", "fields": {...}, "changes": [{field, value}]}
 * A text parameter's #{variable} is replaced by the variable's value.
 * Use: node stubs/form/runtime.js <script.js> <input.json | inline JSON>
 */
'use strict';
const fs = require('fs');
const vm = require('vm');

function load(script) {
    const registry = {actions: {}, callbacks: {}, forms: {}};
    const PWFL = {
        actions: {register: (id, handler) => { registry.actions[id] = handler; }},
        validators: {registerCallback: (id, callback) => { registry.callbacks[id] = callback; }},
        components: {registerForm: (id, init) => { registry.forms[id] = init; }}
    };
    vm.runInNewContext(fs.readFileSync(script, 'utf8'), {PWFL, fetch, console, encodeURIComponent}, {filename: script});
    return registry;
}

async function run(script, input) {
    const registry = load(script);
    const variables = input.variables || {};
    const comments = [];
    const addComment = (text) => {
        comments.push(text);
        console.log('komentarz: ' + text);
    };
    const result = {variables, comments};
    if (input.action) {
        const form = {
            get: (id) => variables[id],
            set: (id, value) => { variables[id] = value; },
            getColumn: (id) => (variables[id] || []).slice(),
            setCell: (id, row, value) => { (variables[id] = variables[id] || [])[row] = value; }
        };
        const params = {};
        for (const [id, value] of Object.entries(input.params || {})) {
            params[id] = typeof value === 'string' ? value.replace(/#\{([^}]+)\}/g, (m, name) => variables[name] ?? '') : value;
        }
        const servletUrl = input.servlet || process.env.SERVLET_URL || 'http://127.0.0.1:8080/';
        await registry.actions[input.action]({params, event: input.event || 'click', form, servletUrl, addComment});
    } else if (input.validator) {
        const ui = {
            confirm: async (title, message) => {
                console.log('pytanie: ' + title + ': ' + message + ' -> ' + (input.answer ? 'tak' : 'nie'));
                return Boolean(input.answer);
            },
            addComment
        };
        result.goesOn = await registry.callbacks[input.validator](input.payload, ui);
    } else {
        const fields = input.fields || {};
        const listeners = {};
        const form = {
            destination: input.destination,
            field: (id) => (fields[id] = fields[id] || {}),
            onChange: (id, listener) => { (listeners[id] = listeners[id] || []).push(listener); }
        };
        registry.forms[input.component](form);
        for (const change of input.changes || []) {
            form.field(change.field).value = change.value;
            (listeners[change.field] || []).forEach((listener) => listener());
        }
        result.fields = fields;
    }
    return result;
}

module.exports = {run};

if (require.main === module) {
    const [script, input] = process.argv.slice(2);
    run(script, JSON.parse(fs.existsSync(input) ? fs.readFileSync(input, 'utf8') : input))
        .then((result) => console.log(JSON.stringify(result, null, 2)))
        .catch((error) => {
            console.error(error);
            process.exitCode = 1;
        });
}
