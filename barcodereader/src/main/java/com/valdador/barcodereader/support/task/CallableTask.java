/*
 * Adapts a Task to Callable so it can be submitted to an ExecutorService; call passes the task's
 * result and exceptions straight through.
 */
package com.valdador.barcodereader.support.task;

import java.util.concurrent.Callable;

import org.apache.commons.lang3.Validate;

public class CallableTask<T> implements Callable<T> {
    private Task<T> task;

    public CallableTask(Task<T> task) {
        Validate.notNull(task);
        this.task = task;
    }

    public Task<T> getTask() {
        return task;
    }

    @Override
    public T call() throws Exception {
        return task.execute();
    }
}
