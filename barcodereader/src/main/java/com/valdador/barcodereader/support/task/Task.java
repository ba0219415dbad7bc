/*
 * Unit of work that returns a result and may throw any exception.
 */
package com.valdador.barcodereader.support.task;

public interface Task<T> {
    T execute() throws Exception;
}
