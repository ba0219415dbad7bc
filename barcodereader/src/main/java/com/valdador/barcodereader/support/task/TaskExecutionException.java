/*
 * Unchecked wrapper for a task's failure that keeps the failing task and its original exception as
 * the cause.
 */
package com.valdador.barcodereader.support.task;

public class TaskExecutionException extends RuntimeException {
    private Task<?> task;

    public <R> TaskExecutionException(Task<R> task, Throwable t) {
        super("Task [" + task + "] threw exception during execution", t);
        this.task = task;
    }

    public Task<?> getTask() {
        return task;
    }
}
