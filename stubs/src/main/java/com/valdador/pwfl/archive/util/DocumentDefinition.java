// Stand-in: what the host needs to add a new archive document.
package com.valdador.pwfl.archive.util;

import java.io.InputStream;

import lombok.Data;

@Data
public class DocumentDefinition {

    private Long documentClassId;
    private String fileName;
    private InputStream inputStream;
    private String userName;
    private String processId;
    private String activityId;
}
