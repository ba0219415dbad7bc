/*
 * Describes which decoded barcodes count as one named kind: the accepted types, an optional regex
 * over the whole value, and a flag that makes the resolver drop a barcode equal to the last
 * accepted one. The resolver tests patterns in list order with matches and decodes the union of
 * their types.
 */
package com.valdador.barcodereader.barcode;

import java.util.regex.Pattern;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class BarcodePattern {

    private String name;

    private Pattern pattern;

    private boolean skipNextIdentical;

    private BarcodeType[] barcodeTypes;

    /**
     * Without a regex the pattern accepts any value of the listed types, and the skip flag is off.
     */
    public BarcodePattern(String name, BarcodeType... barcodeType) {
        this(name, (Pattern) null, false, barcodeType);
    }

    public BarcodePattern(String name, String pattern, BarcodeType... barcodeType) {
        this(name, compilePattern(pattern), false, barcodeType);
    }

    /**
     * Validate throws on a null or blank name and on a null or empty type array. The array is kept
     * as given, not copied, so changing it afterwards changes this pattern.
     */
    public BarcodePattern(String name, Pattern pattern, boolean skipNextIdentical, BarcodeType... barcodeType) {
        Validate.notBlank(name);
        Validate.notEmpty(barcodeType);

        this.name = name;
        this.pattern = pattern;
        this.skipNextIdentical = skipNextIdentical;
        this.barcodeTypes = barcodeType;
    }

    /**
     * Blank or null text gives null, meaning no value check. Invalid regex text makes
     * Pattern.compile throw from the constructor.
     */
    private static Pattern compilePattern(String pattern) {
        if (StringUtils.isBlank(pattern)) {
            return null;
        } else {
            return Pattern.compile(pattern);
        }
    }

    public String getName() {
        return name;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public boolean skipNextIdentical() {
        return skipNextIdentical;
    }

    public BarcodeType[] getBarcodeTypes() {
        return barcodeTypes;
    }

    /**
     * The type is checked first, then the value. With CODE_128 and the regex \d+, the CODE_128
     * value 123 matches and A123 does not, because matcher.matches needs the whole value to fit. A
     * QR_CODE value 123 fails on type.
     */
    public boolean matches(Barcode barcode) {
        if (!containsBarcodeType(barcode.getType())) {
            return false;
        }

        if (pattern == null) {
            return true;
        } else {
            return pattern.matcher(barcode.getValue()).matches();
        }
    }

    private boolean containsBarcodeType(BarcodeType searchedBarcodeType) {
        for (BarcodeType barcodeType : barcodeTypes) {
            if (barcodeType.equals(searchedBarcodeType)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(name).append(pattern).append(skipNextIdentical).append(barcodeTypes).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj == this) {
            return true;
        } else if (obj instanceof BarcodePattern) {
            BarcodePattern other = (BarcodePattern) obj;
            // EqualsBuilder compares the type arrays element by element, so the same types in the
            // same order count as equal.
            return new EqualsBuilder().append(name, other.name)
                                      .append(pattern, other.pattern)
                                      .append(skipNextIdentical, other.skipNextIdentical)
                                      .append(barcodeTypes, other.barcodeTypes)
                                      .isEquals();
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "BARCODE[" + name + "](" + StringUtils.join(barcodeTypes, "|") + " pattern: " + pattern + ")";
    }

}
