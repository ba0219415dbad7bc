/*
 * Moves the context's source file by writing it raw to the destination and then deleting the
 * original.
 */
package com.valdador.barcodereader.file.action;

import com.valdador.barcodereader.file.Destination;
import com.valdador.barcodereader.file.SourceFile;

import org.apache.commons.io.FileUtils;

public class MoveAction extends AbstractFileOperationAction {

    public MoveAction(Destination destination) {
        super(destination);
    }

    @Override
    public void executeAction(ActionContext context) throws Exception {
        SourceFile sourceFile = context.getSourceFile();
        this.getDestination().writeRawTo(sourceFile);
        // Runs only after writeRawTo returns, so a write that throws stops the action before
        // deletion and the source file stays.
        FileUtils.forceDelete(sourceFile);
    }
}
