// Stand-in: the host runs the actions defined on a document class for an event; here each run
// is recorded in HostData.documentActions so that a run can show it.
package com.valdador.pwfl.archive;

import com.talrarex.util.documents.DocumentEventTypes;
import com.valdador.pwfl.host.HostData;

public class DocumentClassActionService {

    public void executeArchiveActions(WfDocument document, DocumentEventTypes event) {
        HostData.documentActions.add(event + " " + document.getId());
    }

    public void executeProcessActions(WfDocument document, DocumentEventTypes event, String processId, String activityId) {
        HostData.documentActions.add(event + " " + document.getId() + " " + processId + " " + activityId);
    }
}
