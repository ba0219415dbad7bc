package com.valdador.barcodereader.barcode.image;

public class FilterDefinition {

    public enum FilterType {
        MEDIAN, AUTOTHRESHOLD
    }

    private FilterType type;

    /**
     * Matching ignores case; an unknown name throws IllegalArgumentException.
     */
    public FilterDefinition(String type) {
        this.type = FilterType.valueOf(type.toUpperCase());
    }

    public FilterType getType() {
        return type;
    }

    public void setType(FilterType type) {
        this.type = type;
    }

}
