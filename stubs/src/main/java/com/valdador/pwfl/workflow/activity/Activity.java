// Stand-in: an activity (task) of a process, with its assignee and context.
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.Process;

import java.util.LinkedHashMap;
import java.util.Map;

public class Activity {

    private final String activityId;
    private final String processId;
    private final String activityDefinitionId;
    private final String assignedUser;
    private boolean accepted;
    private Map<String, Object> context = new LinkedHashMap<>();

    public Activity(String activityId, String processId, String activityDefinitionId, String assignedUser) {
        this.activityId = activityId;
        this.processId = processId;
        this.activityDefinitionId = activityDefinitionId;
        this.assignedUser = assignedUser;
    }

    public String getActivityId() { return activityId; }
    public String getProcessId() { return processId; }
    public String getActivityDefinitionId() { return activityDefinitionId; }
    public String getAssignedUser() { return assignedUser; }
    public boolean isAccepted() { return accepted; }
    public void setAccepted(boolean accepted) { this.accepted = accepted; }
    public Map<String, Object> getContext() { return context; }
    public void setContext(Map<String, Object> context) { this.context = context; }

    public Process getProcess() {
        return ServiceFactory.getProcessService().getProcess(processId);
    }
}
