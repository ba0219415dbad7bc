// Stand-in: a filter on an archive document's index value.
package com.valdador.pwfl.archive.search;

import com.valdador.pwfl.archive.WfDocument;

public interface IndexFilter {

    boolean accepts(WfDocument document);
}
