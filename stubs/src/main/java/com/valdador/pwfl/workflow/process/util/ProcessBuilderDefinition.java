// Stand-in: what the host needs to create a process.
package com.valdador.pwfl.workflow.process.util;

import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ProcessBuilderDefinition {

    private String processDefId;
    private String creator;
    private String creatorPassword;
    private String packageId;
    private Map<String, Object> variables;

    public ProcessBuilderDefinition(String processDefId, String creator, String creatorPassword, String packageId,
                                    Map<String, Object> variables) {
        this.processDefId = processDefId;
        this.creator = creator;
        this.creatorPassword = creatorPassword;
        this.packageId = packageId;
        this.variables = variables;
    }
}
