/*
 * Checks that Hook.start makes OpenCV's native code callable: a 3×4 single-channel matrix filled
 * with 7 sums to 12 × 7 = 84.
 */
package com.valdador.barcodereader.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;

class HookTest {

    @Test
    void startLoadsOpenCv() throws Exception {
        new Hook().start();
        Mat mat = new Mat(3, 4, CvType.CV_8UC1, new Scalar(7));
        assertEquals(84.0, Core.sumElems(mat).val[0]);
    }
}
