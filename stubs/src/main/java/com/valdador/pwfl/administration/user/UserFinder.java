// Stand-in: the host's user finder over HostData.users and HostData.groups.
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.host.HostData;

import java.util.ArrayList;
import java.util.List;

public class UserFinder {

    public User findByUserName(String userName, boolean onlyActive, String[] fetch) {
        return HostData.users.stream().filter(u -> u.getUserName().equals(userName)).findFirst().orElse(null);
    }

    public List<User> findByGroupName(String groupName) {
        List<User> members = new ArrayList<>();
        for (String userName : HostData.groups.getOrDefault(groupName, new ArrayList<>())) {
            members.add(findByUserName(userName, true, null));
        }
        return members;
    }
}
