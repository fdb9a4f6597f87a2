/* Stand-in for the workflow platform that loads this plug-in (not to be had here): only what the plug-in calls. */
package com.valdador.pwfl.component.category;

/**
 * A designer category; its name is a message key of the plug-in.
 */
public interface Category {
    String getName();
}
