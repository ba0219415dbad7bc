// Stand-in: an archive document: its file, class, index values and the process activities it
// is attached to.
package com.valdador.pwfl.archive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WfDocument {

    private final Long id;
    private final WfFile file;
    private final Long documentClassId;
    private final Map<Long, String> indexes = new LinkedHashMap<>();
    /** Attachments as {processId, activityId}. */
    private final List<String[]> attachments = new ArrayList<>();

    public WfDocument(Long id, WfFile file, Long documentClassId) {
        this.id = id;
        this.file = file;
        this.documentClassId = documentClassId;
    }

    public Long getId() { return id; }
    public WfFile getFile() { return file; }
    public Long getDocumentClassId() { return documentClassId; }
    public Map<Long, String> getIndexes() { return indexes; }
    public List<String[]> getAttachments() { return attachments; }

    public boolean isAttachedTo(String processId, String activityId) {
        for (String[] attachment : attachments) {
            if (attachment[0].equals(processId) && (activityId == null || activityId.equals(attachment[1]))) {
                return true;
            }
        }
        return false;
    }
}
