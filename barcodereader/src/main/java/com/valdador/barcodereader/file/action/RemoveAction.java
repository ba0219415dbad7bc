/*
 * Deletes the context's source file with FileUtils.forceDelete, which throws if deletion fails;
 * nothing is written to the held destination.
 */
package com.valdador.barcodereader.file.action;

import com.valdador.barcodereader.file.Destination;

import org.apache.commons.io.FileUtils;

public class RemoveAction extends AbstractFileOperationAction {

    public RemoveAction(Destination destination) {
        super(destination);
    }

    @Override
    public void executeAction(ActionContext context) throws Exception {
        FileUtils.forceDelete(context.getSourceFile());
    }
}
