package com.valdador.barcodereader;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.client.j2se.MatrixToImageWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Static holder with useful actions for debugging application. Debug mode is turned off 
 * by default.
 */
public class Debug {

    /**
     * Turn on/off debug mode.
     */
    private static boolean DEBUG_MODE = false;
    
    /**
     * Dumps binary bitmap as an image. Image will be created in default temporary file directory.
     * If error occurs during image create or image save operation, nothing happen.
     * If debug mode is turned off, no image will be dumped.
     * 
     * @param bitmap bitmap to dump
     * @param description file name description
     */
    public static void dumpImage(BinaryBitmap bitmap, String description) {
        // The check comes first, so with debug off the bitmap is never converted to an image.
        if (DEBUG_MODE) {
            try {
                // getBlackMatrix may throw NotFoundException; it is swallowed, so nothing is
                // dumped and the caller sees no error.
                dumpImage(MatrixToImageWriter.toBufferedImage(bitmap.getBlackMatrix()), description);
            } catch (NotFoundException e) {
                //Do nothing here
            }
        }
    }
    
    /**
     * Dumps buffered image. Image will be created in default temporary file directory.
     * If error occurs during image save operation, nothing happen.
     * If debug mode is turned off, no image will be dumped.
     * 
     * @param image image to dump
     * @param description file name description
     */
    public static void dumpImage(BufferedImage image, String description) {
        if (DEBUG_MODE) {
            // Each call creates a new file in java.io.tmpdir named description, "-", a random part
            // and ".bmp"; the files are never deleted here. IOException is swallowed.
            try {
                //FIXME Move imageType to cmd/config line
                ImageIO.write(image, "bmp", File.createTempFile(description+"-", ".bmp"));
            } catch (IOException e) {
                //Do nothing here
            }
        }
    }
    
    /**
     * Check if debug mode is turned on.
     * 
     * @return <code>true</code> if debug mode is turned on <code>false</code> otherwise
     */
    public static boolean isDebugMode() {
        return DEBUG_MODE;
    }
    
    /**
     * Set debug mode.
     * 
     * @param debugMode new debug mode
     */
    public static void setDebugMode(boolean debugMode) {
        // The flag is static, so this switches dumping for every caller and thread.
        DEBUG_MODE = debugMode;
    }
    
    /**
     * Switch debug mode on.
     */
    public static void on() {
        setDebugMode(true);
    }
    
    /**
     * Switch debug mode off.
     */
    public static void off() {
        setDebugMode(false);
    }
}
