package com.valdador.barcodereader.barcode.image;

public class FilterDefinition {

    public enum FilterType {
        MEDIAN, AUTOTHRESHOLD
    }

    private FilterType type;

    /**
     * Optional setting of the filter, e.g. the AUTOTHRESHOLD offset; null when not given.
     */
    private String value;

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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
