/*
 * A yes/no test on a single page, wrapped by the boundary conditions.
 */
package com.valdador.barcodereader.classify.condition;

import com.valdador.barcodereader.document.Page;

public interface Condition {

	boolean isFulfilled(Page page);

}
