/* Stand-in for the workflow platform that loads this plug-in (not to be had here): only what the plug-in calls. */
package com.valdador.pwfl.core.type;

public enum Types {
    STRING, STRING_ARRAY, BOOLEAN, VARIABLE
}
