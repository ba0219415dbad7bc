/*
 * Wraps the host's finder and service factories in one Spring bean, so the barcode applications
 * reach archive lookup, document creation and action triggering through a single service. Each
 * method fetches its collaborator from FinderFactory or ServiceFactory on every call, and the
 * class keeps no state of its own. Reading a file by path goes through PdfDocumentHandler, not the
 * archive. Adding a document does not run its actions, so a caller that adds one must call the two
 * action methods itself.
 */
package com.valdador.barcodereader.services;

import com.talrarex.util.documents.DocumentEventTypes;
import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.pdf.PdfDocumentHandler;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Bridge from the barcode applications to the host's archive services.
 */
@Service
public class DocumentService {

    public List<WfDocument> getDocumentsFromActivity(String processId, String activityId) {
        return FinderFactory.getDocumentFinder().getDocumentsFromActivity(processId, activityId, new String[0]);
    }

    public Document getDocumentFromPath(String path) throws IOException {
        return new PdfDocumentHandler().readDocument(new File(path));
    }

    /**
     * Throws IllegalArgumentException naming the class when the lookup returns null, so an unknown
     * name never reaches getId().
     */
    public Long getDocumentClassId(String className) {
        DocumentClass documentClass = ServiceFactory.getDocumentClassService().getDocumentClass(className);
        if (documentClass == null) {
            throw new IllegalArgumentException("Document class [" + className + "] not found");
        }
        return documentClass.getId();
    }

    public WfDocument addDocument(DocumentDefinition definition) throws IOException {
        return ServiceFactory.getDocumentService().addDocument(definition);
    }

    public void executeNewDocumentInArchiveActions(WfDocument document) {
        ServiceFactory.getDocumentClassActionService().executeArchiveActions(document,
                DocumentEventTypes.NEW_DOCUMENT_IN_ARCHIVE);
    }

    /**
     * Runs the process actions for every process activity the document is attached to.
     */
    public void executeNewDocumentInProcessActions(WfDocument document) {
        // The first and second elements of each attachment are passed in that order, matching the
        // {processId, activityId} pairs the tests attach. A document with no attachments triggers
        // no process actions.
        for (String[] attachment : document.getAttachments()) {
            ServiceFactory.getDocumentClassActionService().executeProcessActions(document,
                    DocumentEventTypes.NEW_DOCUMENT_IN_PROCESS, attachment[0], attachment[1]);
        }
    }
}
