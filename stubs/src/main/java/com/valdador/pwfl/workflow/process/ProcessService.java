// Stand-in: the host's process service over HostData.processes.
package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.host.HostData;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProcessService {

    public Process getProcess(String processId, String... fetch) {
        return HostData.processes.stream().filter(p -> p.getProcessId().equals(processId)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No process " + processId));
    }

    public List<ProcessIndex> getProcessIndexes(String processDefinitionId) {
        return HostData.processIndexes.getOrDefault(processDefinitionId, new ArrayList<>());
    }

    /** A copy: changes reach the process only through setProcessContext. */
    public Map<String, Object> getProcessContext(String processId) {
        return new LinkedHashMap<>(getProcess(processId).getContext());
    }

    public void setProcessContext(String processId, Map<String, Object> context) {
        getProcess(processId).setContext(new LinkedHashMap<>(context));
    }

    public String createProcess(ProcessBuilderDefinition definition) {
        if (HostData.users.stream().noneMatch(u -> u.getUserName().equals(definition.getCreator()))) {
            throw new IllegalArgumentException("Unknown creator " + definition.getCreator());
        }
        Process process = new Process(definition.getProcessDefId() + "_" + HostData.ids.incrementAndGet(),
                definition.getProcessDefId(), new Date());
        process.getContext().putAll(definition.getVariables());
        HostData.processes.add(process);
        return process.getProcessId();
    }
}
