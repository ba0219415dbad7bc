// Stand-in: the definition a process runs.
package com.valdador.pwfl.workflow.process;

public class ProcessDefinition {

    private final String processDefinitionId;

    public ProcessDefinition(String processDefinitionId) {
        this.processDefinitionId = processDefinitionId;
    }

    public String getProcessDefinitionId() { return processDefinitionId; }
}
