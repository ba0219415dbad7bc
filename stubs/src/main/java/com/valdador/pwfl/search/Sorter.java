// Stand-in: the host's search sorter; results here keep their stored order.
package com.valdador.pwfl.search;

public class Sorter {
}
