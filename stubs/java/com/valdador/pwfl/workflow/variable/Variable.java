/* Stand-in for the workflow platform that loads this plug-in (not to be had here): only what the plug-in calls. */
package com.valdador.pwfl.workflow.variable;

/**
 * A process variable: single-valued, or an array (a String[] value).
 */
public class Variable {
    private final String id;
    private final boolean array;
    private Object value;

    public Variable(String id, Object value, boolean array) {
        this.id = id;
        this.value = value;
        this.array = array;
    }

    public String getId() {
        return id;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isArray() {
        return array;
    }
}
