// Stand-in: the host's factory of finders.
package com.valdador.pwfl.util;

import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.process.ProcessFinder;

public class FinderFactory {

    public static UserFinder getUserFinder() { return new UserFinder(); }
    public static ActivityFinder getActivityFinder() { return new ActivityFinder(); }
    public static DocumentFinder getDocumentFinder() { return new DocumentFinder(); }
    public static SQLFinder getSQLFinder() { return new SQLFinder(); }
    public static ProcessFinder getProcessFinder() { return new ProcessFinder(); }
}
