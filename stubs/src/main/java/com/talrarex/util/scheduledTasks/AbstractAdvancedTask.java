// Stand-in: the host's base of advanced (scheduled) tasks with the task log.
package com.talrarex.util.scheduledTasks;

import org.apache.log4j.Logger;

public abstract class AbstractAdvancedTask {

    protected static Logger taskLog = Logger.getLogger("taskLog");
}
