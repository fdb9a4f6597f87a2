/* Stand-in for the workflow platform that loads this plug-in (not to be had here): only what the plug-in calls. */
package com.valdador.pwfl.workflow.invocable;

/**
 * Definition of a process application or a variable setter.
 */
public class CommonDefinitionBuilder extends DefinitionBuilder<CommonDefinitionBuilder> {
}
