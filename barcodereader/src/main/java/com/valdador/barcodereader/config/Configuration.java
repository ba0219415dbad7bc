package com.valdador.barcodereader.config;

import com.valdador.barcodereader.Unit;
import com.valdador.barcodereader.barcode.image.Filters;

import java.util.ArrayList;
import java.util.List;

/**
 * What the barcode reader runs with: the number of working threads, the image filter steps and
 * the units to process.
 */
public class Configuration {

    private int workingThreads = 1;
    private Filters filters;
    private List<Unit> units = new ArrayList<>();

    public int getWorkingThreads() {
        return workingThreads;
    }

    public void setWorkingThreads(int workingThreads) {
        this.workingThreads = workingThreads;
    }

    public Filters getFilters() {
        return filters;
    }

    public void setFilters(Filters filters) {
        this.filters = filters;
    }

    public List<Unit> getUnits() {
        return units;
    }

    public void setUnits(List<Unit> units) {
        this.units = units;
    }
}
