/*
 * Expands ${name} placeholders from a Properties object, where a name may hold letters, digits,
 * underscores and hyphens, and throws IllegalArgumentException for any name the properties lack.
 */
package com.valdador.barcodereader.support;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PropertyResolver {
    private static final Pattern pattern = Pattern.compile("\\$\\{([A-Za-z0-9_\\-]+)\\}");

    public static String resolve(String value, Properties context) {
        Matcher matcher = pattern.matcher(value);
        while (matcher.find()) {
            String match = matcher.group();
            String property = matcher.group(1);
            if (context.containsKey(property)) {
                // Replaces every copy of this placeholder, while the matcher keeps scanning the
                // original string, so inserted values are not rescanned; "${dir}/a" with dir=/tmp
                // gives "/tmp/a".
                value = value.replace(match, context.getProperty(property));
            } else {
                throw new IllegalArgumentException("Property ["+property+"] not found in given context");
            }
        }
        return value;
    }
}
