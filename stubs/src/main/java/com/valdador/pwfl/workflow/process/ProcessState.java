// Stand-in: process states.
package com.valdador.pwfl.workflow.process;

public enum ProcessState {
    RUNNING, COMPLETED, ABORTED
}
