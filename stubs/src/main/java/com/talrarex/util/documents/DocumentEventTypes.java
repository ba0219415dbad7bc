// Stand-in: the host's document events that trigger document class actions.
package com.talrarex.util.documents;

public enum DocumentEventTypes {
    NEW_DOCUMENT_IN_ARCHIVE, NEW_DOCUMENT_IN_PROCESS, CHANGE_PROCESS_DATA
}
