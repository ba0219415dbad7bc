// Stand-in: the host's activity finder over HostData.activities.
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.host.HostData;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class ActivityFinder {

    /** Open (not accepted) activities assigned to the user. */
    public List<Activity> findActivitiesAssignedToUser(String userName, String[] fetch) {
        return HostData.activities.stream()
                .filter(a -> Objects.equals(a.getAssignedUser(), userName) && !a.isAccepted())
                .collect(Collectors.toList());
    }
}
