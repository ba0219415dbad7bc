/*
 * A value object pairing decoded text with its barcode type; equals and hashCode both use exactly
 * these two final fields, so instances can serve as set members or map keys.
 */
package com.valdador.barcodereader.barcode;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A decoded barcode: its text value and its type. Two barcodes are equal when both match.
 */
public class Barcode {

    private final String value;

    private final BarcodeType type;

    public Barcode(String value, BarcodeType type) {
        // Both fields are checked here, so equals, hashCode and toString never meet null; a null
        // argument makes Validate throw NullPointerException.
        Validate.notNull(value);
        Validate.notNull(type);
        this.value = value;
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public BarcodeType getType() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof Barcode) {
            Barcode other = (Barcode) obj;
            return new EqualsBuilder().append(value, other.value).append(type, other.type).isEquals();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Built from the same two fields in the same order as equals, so equal barcodes always
        // hash alike.
        return new HashCodeBuilder().append(value).append(type).toHashCode();
    }

    @Override
    public String toString() {
        return type + "[" + value + "]";
    }
}
