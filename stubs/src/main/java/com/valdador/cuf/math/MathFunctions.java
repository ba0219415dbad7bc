// Stand-in: the host's decimal arithmetic; results rounded half up to the given scale.
package com.valdador.cuf.math;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathFunctions {

    public static Double multiply(Double a, Double b, int scale) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static Double subtract(Double a, Double b, int scale) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
