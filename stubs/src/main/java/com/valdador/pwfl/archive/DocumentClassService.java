// Stand-in: the host's document class service over the in-memory archive.
package com.valdador.pwfl.archive;

import com.valdador.pwfl.host.HostData;

public class DocumentClassService {

    /** The class of that name, or null; the fetched relations are always loaded here. */
    public DocumentClass getDocumentClass(String name, String... fetch) {
        for (DocumentClass documentClass : HostData.documentClasses) {
            if (documentClass.getName().equals(name)) {
                return documentClass;
            }
        }
        return null;
    }
}
