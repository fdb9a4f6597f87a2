/* Stand-in for the workflow platform that loads this plug-in (not to be had here): only what the plug-in calls. */
package com.valdador.pwfl.workflow.application;

import com.valdador.pwfl.workflow.WorkflowContext;

/**
 * Context of a process application.
 */
public class ApplicationContext extends WorkflowContext {
    public ApplicationContext(String processId, String activityId) {
        super(processId, activityId);
    }
}
