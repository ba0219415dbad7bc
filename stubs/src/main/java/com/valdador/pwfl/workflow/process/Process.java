// Stand-in: a running process with its context (process variables).
package com.valdador.pwfl.workflow.process;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class Process {

    private final String processId;
    private final ProcessDefinition processDefinition;
    private final Date createdTime;
    private ProcessState state = ProcessState.RUNNING;
    private Map<String, Object> context = new LinkedHashMap<>();

    public Process(String processId, String processDefinitionId, Date createdTime) {
        this.processId = processId;
        this.processDefinition = new ProcessDefinition(processDefinitionId);
        this.createdTime = createdTime;
    }

    public String getProcessId() { return processId; }
    public ProcessDefinition getProcessDefinition() { return processDefinition; }
    public Date getCreatedTime() { return createdTime; }
    public ProcessState getState() { return state; }
    public void setState(ProcessState state) { this.state = state; }
    public Map<String, Object> getContext() { return context; }
    public void setContext(Map<String, Object> context) { this.context = context; }
}
