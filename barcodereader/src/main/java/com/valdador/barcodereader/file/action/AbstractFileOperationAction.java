/*
 * Shared base for file actions: the constructor rejects a null Destination, and subclasses
 * implement executeAction, taking the source file from the ActionContext and the target from
 * getDestination.
 */
package com.valdador.barcodereader.file.action;

import com.valdador.barcodereader.Action;
import com.valdador.barcodereader.file.Destination;

import org.apache.commons.lang3.Validate;

public abstract class AbstractFileOperationAction implements Action {
    private Destination destination;

    public AbstractFileOperationAction(Destination destination) {
        Validate.notNull(destination);

        this.destination = destination;
    }

    public Destination getDestination() {
        return destination;
    }

    @Override
    public abstract void executeAction(ActionContext context) throws Exception;
}
