/* Stand-in for the workflow platform that loads this plug-in (not to be had here): only what the plug-in calls. */
package com.valdador.pwfl.workflow;

/**
 * The process and the activity a component runs in.
 */
public class WorkflowContext {
    private final String processId;
    private final String activityId;

    public WorkflowContext(String processId, String activityId) {
        this.processId = processId;
        this.activityId = activityId;
    }

    public String getProcessId() {
        return processId;
    }

    public String getActivityId() {
        return activityId;
    }
}
