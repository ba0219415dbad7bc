// Stand-in: the host's activity service over HostData.activities; opening and accepting are
// recorded in HostData.activityEvents.
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.host.HostData;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.util.AcceptationDefinition;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class ActivityService {

    private Activity find(String processId, String activityId) {
        return HostData.activities.stream()
                .filter(a -> a.getProcessId().equals(processId) && a.getActivityId().equals(activityId)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No activity " + processId + "/" + activityId));
    }

    public void openActivity(String userName, String password, String processId, String activityId) {
        find(processId, activityId);
        HostData.activityEvents.add("open " + processId + "/" + activityId + " by " + userName);
    }

    /** A copy: changes reach the activity only through setActivityContext or acceptance. */
    public Map<String, Object> getActivityContext(String processId, String activityId) {
        return new LinkedHashMap<>(find(processId, activityId).getContext());
    }

    public void setActivityContext(String processId, String activityId, Map<String, Object> context) {
        find(processId, activityId).setContext(new LinkedHashMap<>(context));
    }

    public void acceptActivity(AcceptationDefinition acceptation) {
        Activity activity = find(acceptation.getProcessId(), acceptation.getActivityId());
        activity.setAccepted(true);
        activity.getContext().putAll(acceptation.getContextMap());
        ServiceFactory.getProcessService().getProcess(acceptation.getProcessId()).getContext().putAll(acceptation.getContextMap());
        HostData.activityEvents.add("accept " + acceptation.getProcessId() + "/" + acceptation.getActivityId() + " by "
                + acceptation.getUserName() + " action " + acceptation.getActionName() + " context "
                + new TreeMap<>(acceptation.getContextMap()));
    }
}
