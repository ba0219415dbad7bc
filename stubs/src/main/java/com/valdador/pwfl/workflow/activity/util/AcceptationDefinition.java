// Stand-in: what the host needs to accept an activity with an action and context values.
package com.valdador.pwfl.workflow.activity.util;

import java.util.Map;

public class AcceptationDefinition {

    private final String processId;
    private final String activityId;
    private final String userName;
    private final String actionName;
    private Map<String, Object> contextMap;

    public AcceptationDefinition(String processId, String activityId, String userName, String actionName) {
        this.processId = processId;
        this.activityId = activityId;
        this.userName = userName;
        this.actionName = actionName;
    }

    public String getProcessId() { return processId; }
    public String getActivityId() { return activityId; }
    public String getUserName() { return userName; }
    public String getActionName() { return actionName; }
    public Map<String, Object> getContextMap() { return contextMap; }
    public void setContextMap(Map<String, Object> contextMap) { this.contextMap = contextMap; }
}
