/*
 * Copies the context's source file to the destination through writeRawTo and leaves the source
 * file in place.
 */
package com.valdador.barcodereader.file.action;

import com.valdador.barcodereader.file.Destination;

public class CopyAction extends AbstractFileOperationAction {

    public CopyAction(Destination destination) {
        super(destination);
    }

    @Override
    public void executeAction(ActionContext context) throws Exception {
        this.getDestination().writeRawTo(context.getSourceFile());
    }
}
