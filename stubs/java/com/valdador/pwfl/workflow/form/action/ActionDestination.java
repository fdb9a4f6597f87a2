/* Stand-in for the workflow platform that loads this plug-in (not to be had here): only what the plug-in calls. */
package com.valdador.pwfl.workflow.form.action;

/**
 * Where a form action may be placed: a button, a variable, a table button or a table.
 */
public class ActionDestination {
    private final String name;

    private ActionDestination(String name) {
        this.name = name;
    }

    public static ActionDestination button(boolean value) {
        return new ActionDestination("button(" + value + ")");
    }

    public static ActionDestination variable() {
        return new ActionDestination("variable");
    }

    public static ActionDestination dtButton() {
        return new ActionDestination("dtButton");
    }

    public static ActionDestination variableSet() {
        return new ActionDestination("variableSet");
    }

    @Override
    public String toString() {
        return name;
    }
}
