// Stand-in: the host's archive document finder over the in-memory archive.
package com.valdador.pwfl.archive;

import com.valdador.pwfl.archive.search.IndexFilter;
import com.valdador.pwfl.host.HostData;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Sorter;

import java.util.List;
import java.util.stream.Collectors;

public class DocumentFinder {

    public List<WfDocument> getDocumentsFromProcess(String processId, String[] fetch) {
        return HostData.documents.stream().filter(d -> d.isAttachedTo(processId, null)).collect(Collectors.toList());
    }

    public List<WfDocument> getDocumentsFromActivity(String processId, String activityId, String[] fetch) {
        return HostData.documents.stream().filter(d -> d.isAttachedTo(processId, activityId)).collect(Collectors.toList());
    }

    public CountedResult<WfDocument> findByIndexes(Long documentClassId, List<IndexFilter> filters, List<Sorter> sorters,
                                                   int start, int limit, String[] fetch) {
        return new CountedResult<>(HostData.documents.stream()
                .filter(d -> documentClassId.equals(d.getDocumentClassId()))
                .filter(d -> filters.stream().allMatch(f -> f.accepts(d)))
                .collect(Collectors.toList()));
    }
}
