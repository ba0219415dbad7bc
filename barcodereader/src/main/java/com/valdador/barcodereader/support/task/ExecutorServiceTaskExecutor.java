/*
 * Runs Tasks on a fixed-size thread pool: execute wraps each task in a CallableTask, submits it
 * and returns a TaskResult over the Future, while shutdown stops new submissions and blocks until
 * queued and running tasks end.
 */
package com.valdador.barcodereader.support.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecutorServiceTaskExecutor implements TaskExecutor {
    private static final Logger logger = LoggerFactory.getLogger(ExecutorServiceTaskExecutor.class);

    private final ExecutorService executorService;

    public ExecutorServiceTaskExecutor(int threadPool) {
        // Rejects zero or negative sizes with IllegalArgumentException before any pool is built.
        Validate.isTrue(threadPool > 0);
        this.executorService = Executors.newFixedThreadPool(threadPool);
    }

    @Override
    public <R> TaskResult<R> execute(Task<R> task) {
        Validate.notNull(task);
        logger.info("TaskExecutor: executing task [{}]", task);

        Future<R> future = executorService.submit(new CallableTask<>(task));
        return new TaskResult<>(task, future);
    }

    @Override
    public void shutdown() {
        logger.info("Shutting down task executor...");
        executorService.shutdown();
        try {
            logger.info("Waiting for tasks to finish for infinity...");
            // Waits with no practical limit; if this thread is interrupted, its interrupt flag is
            // set again and shutdown returns without waiting for the tasks.
            executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
