/*
 * Supplies the boundary that cuts pages into sections and the indexes resolved per section.
 */
package com.valdador.barcodereader.classify;

import com.valdador.barcodereader.classify.boundary.Boundary;
import com.valdador.barcodereader.classify.index.support.IndexSet;

public interface Classifier
{

    Boundary getBoundary();

    IndexSet getIndexes();

}
