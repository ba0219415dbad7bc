/*
 * A decoded barcode's value and type, paired with the pattern it matched. The page resolver
 * creates one for each accepted barcode, and equality adds the pattern to Barcode's own
 * comparison.
 */
package com.valdador.barcodereader.barcode;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ResolvedBarcode extends Barcode {

    private BarcodePattern pattern;

    /**
     * Copies the value and type from the decoded barcode. Validate rejects a null pattern.
     */
    public ResolvedBarcode(Barcode barcode, BarcodePattern pattern) {
        this(barcode.getValue(), barcode.getType(), pattern);
    }

    public ResolvedBarcode(String value, BarcodeType type, BarcodePattern pattern) {
        super(value, type);
        Validate.notNull(pattern);
        this.pattern = pattern;
    }

    public BarcodePattern getPattern() {
        return pattern;
    }

    /**
     * Uses BarcodePattern.equals, so name, regex, skip flag and types must all agree.
     */
    public boolean isResolvedWith(BarcodePattern barcodePattern) {
        return pattern.equals(barcodePattern);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj == this) {
            return true;
        } else if (obj instanceof ResolvedBarcode) {
            ResolvedBarcode other = (ResolvedBarcode) obj;
            return new EqualsBuilder().appendSuper(super.equals(obj))
                                      .append(pattern, other.pattern)
                                      .isEquals();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(pattern)
                                    .appendSuper(super.hashCode())
                                    .toHashCode();
    }

}
