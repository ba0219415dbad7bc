/*
 * Holds an ordered list of filter steps, each a list of filter definitions applied together to one
 * image copy.
 */
package com.valdador.barcodereader.barcode.image;

import com.google.common.collect.Lists;

import java.util.List;

import org.springframework.util.CollectionUtils;

public class Filters {

    private List<List<FilterDefinition>> steps = Lists.newArrayList();

    public List<List<FilterDefinition>> getSteps() {
        return steps;
    }

    public void setSteps(List<List<FilterDefinition>> steps) {
        this.steps = steps;
    }

    /**
     * Appends an empty step and returns it, so the caller fills it in place.
     */
    public List<FilterDefinition> addStep() {
        List<FilterDefinition> step = Lists.newArrayList();
        steps.add(step);
        return step;
    }
    
    /**
     * False for both a null and an empty list.
     */
    public boolean haveSteps() {
        return !CollectionUtils.isEmpty(steps);
    }

}
