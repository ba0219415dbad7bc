// Stand-in: the host's process comments, kept in HostData.comments.
package com.valdador.pwfl.workflow.comment;

import com.valdador.pwfl.host.HostData;

public class CommentService {

    public void addComment(String userName, String processId, String activityId, String comment) {
        HostData.comments.add(userName + "|" + processId + "|" + activityId + "|" + comment);
    }
}
