// Stand-in: a filter on a process index value.
package com.valdador.pwfl.workflow.process.search;

import com.valdador.pwfl.workflow.process.Process;

public interface IndexFilter {

    boolean accepts(Process process);
}
