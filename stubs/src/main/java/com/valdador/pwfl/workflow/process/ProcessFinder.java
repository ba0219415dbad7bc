// Stand-in: the host's process finder over HostData.processes.
package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.host.HostData;
import com.valdador.pwfl.workflow.process.search.IndexFilter;

import java.util.List;
import java.util.stream.Collectors;

public class ProcessFinder {

    public List<Process> findByIndexes(String processDefinitionId, List<IndexFilter> filters) {
        return HostData.processes.stream()
                .filter(p -> p.getProcessDefinition().getProcessDefinitionId().equals(processDefinitionId))
                .filter(p -> filters.stream().allMatch(f -> f.accepts(p)))
                .collect(Collectors.toList());
    }
}
