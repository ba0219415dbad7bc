/*
 * Handle to a submitted task's pending result: get blocks on the Future and rethrows a task
 * failure as TaskExecutionException, with the task's own exception as its cause.
 */
package com.valdador.barcodereader.support.task;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskResult<R> {
    private static final Logger logger = LoggerFactory.getLogger(TaskResult.class);

    private final Task<R> task;
    private final Future<R> future;


    public TaskResult(Task<R> task, Future<R> future) {
        Validate.notNull(task);
        Validate.notNull(future);
        this.task = task;
        this.future = future;
    }


    public R get() throws TaskExecutionException {
        try {
            // An interrupt is logged and the wait starts again, so get returns only on completion,
            // failure or cancellation.
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    logger.debug("Getting task [{}] result was interrupted but it was ignored", task);
                }
            }
        } catch (ExecutionException e) {
            // Unwraps the ExecutionException so that the cause is the exception thrown by
            // Task.execute.
            throw new TaskExecutionException(task, e.getCause());
        }
    }

    public boolean isDone() {
        return future.isDone();
    }

    public Task<R> getTask() {
        return task;
    }

    public boolean cancel() {
        // Passing true means a task that is already running has its thread interrupted.
        return future.cancel(true);
    }

}
