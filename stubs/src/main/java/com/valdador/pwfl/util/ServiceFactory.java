// Stand-in: the host's factory of services.
package com.valdador.pwfl.util;

import com.valdador.pwfl.archive.DocumentClassActionService;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.comment.CommentService;
import com.valdador.pwfl.workflow.process.ProcessService;

public class ServiceFactory {

    public static ActivityService getActivityService() { return new ActivityService(); }
    public static ProcessService getProcessService() { return new ProcessService(); }
    public static DocumentClassService getDocumentClassService() { return new DocumentClassService(); }
    public static DocumentService getDocumentService() { return new DocumentService(); }
    public static DocumentClassActionService getDocumentClassActionService() { return new DocumentClassActionService(); }
    public static CommentService getCommentService() { return new CommentService(); }
}
