/* Stand-in for the workflow platform that loads this plug-in (not to be had here): only what the plug-in calls. */
package com.valdador.pwfl.workflow.form.validator.error;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what a validator reports, for the platform's side to read: errors (message, variable,
 * row), confirmations (message, title) and the payloads handed to the validator's callback script.
 */
public class ValidationErrors {

    public static class Error {
        private final String message;
        private final String variableId;
        private final Integer row;

        Error(String message, String variableId, Integer row) {
            this.message = message;
            this.variableId = variableId;
            this.row = row;
        }

        public String getMessage() {
            return message;
        }

        public String getVariableId() {
            return variableId;
        }

        public Integer getRow() {
            return row;
        }
    }

    private final List<Error> errors = new ArrayList<>();
    private final List<String[]> confirmations = new ArrayList<>();
    private final List<Object> callbacks = new ArrayList<>();

    public void add(String message) {
        errors.add(new Error(message, null, null));
    }

    public void add(String message, String variableId) {
        errors.add(new Error(message, variableId, null));
    }

    public void add(String message, String variableId, int row) {
        errors.add(new Error(message, variableId, row));
    }

    public void addConfirmation(String message, String title) {
        confirmations.add(new String[] {message, title});
    }

    public void invokeCallback(Object payload) {
        callbacks.add(payload);
    }

    public List<Error> getErrors() {
        return errors;
    }

    /**
     * Each confirmation as {message, title}.
     */
    public List<String[]> getConfirmations() {
        return confirmations;
    }

    public List<Object> getCallbacks() {
        return callbacks;
    }
}
