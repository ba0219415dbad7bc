// Stand-in: the running process and activity an application is executed in.
package com.valdador.pwfl.workflow.application;

public class ApplicationContext {

    private final String processId;
    private final String activityId;

    public ApplicationContext(String processId, String activityId) {
        this.processId = processId;
        this.activityId = activityId;
    }

    public String getProcessId() { return processId; }
    public String getActivityId() { return activityId; }
}
