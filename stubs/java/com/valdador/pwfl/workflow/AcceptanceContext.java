/* Stand-in for the workflow platform that loads this plug-in (not to be had here): only what the plug-in calls. */
package com.valdador.pwfl.workflow;

/**
 * Context of a variable setter, run when the form is accepted.
 */
public class AcceptanceContext extends WorkflowContext {
    public AcceptanceContext(String processId, String activityId) {
        super(processId, activityId);
    }
}
