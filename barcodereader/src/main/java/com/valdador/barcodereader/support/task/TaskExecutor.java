/*
 * Contract for submitting tasks to run asynchronously and for stopping the executor.
 */
package com.valdador.barcodereader.support.task;

public interface TaskExecutor {
    <R> TaskResult<R> execute(Task<R> task);

    void shutdown();
}
