// Stand-in: the host's archive document service: a new document's bytes are stored as a file
// under HostData.archiveDirectory().
package com.valdador.pwfl.archive;

import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.host.HostData;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class DocumentService {

    public WfDocument addDocument(DocumentDefinition definition) throws IOException {
        long fileId = HostData.ids.incrementAndGet();
        Path folder = HostData.archiveDirectory().resolve(String.valueOf(fileId));
        Files.createDirectories(folder);
        Path path = folder.resolve(definition.getFileName());
        try (InputStream in = definition.getInputStream()) {
            // The archive starts empty each run, so a file left from an earlier run is stale.
            Files.copy(in, path, StandardCopyOption.REPLACE_EXISTING);
        }
        WfDocument document = new WfDocument(HostData.ids.incrementAndGet(), new WfFile(fileId, path.toString()),
                definition.getDocumentClassId());
        if (definition.getProcessId() != null) {
            document.getAttachments().add(new String[] { definition.getProcessId(), definition.getActivityId() });
        }
        HostData.documents.add(document);
        return document;
    }

    public void attachDocumentToProcess(WfDocument document, String userName, String processId, String activityId) {
        document.getAttachments().add(new String[] { processId, activityId });
    }
}
