package com.valdador.barcodereader.barcode.image;

import com.google.zxing.common.BitArray;

/**
 * Klasa pomocnicza do wyostrzania obrazka. Operuje na obrazkach przekazywanych
 * jako tablice BitArray.
 *
 * Algorytm działa w ten sposób: bierze N wierszy pixeli, dla każdej kolumny liczy
 * sumę tych wierszy i sprawdza czy jest >= N/2. Wtedy koloruje całą kolumnę na czarno
 * lub biało.
 *
 */
public class ImageSharpener {

    /**
     * Every row needs at least width bits. Each column is set by majority over all rows, and a tie
     * goes to black: with 4 rows, 2 black pixels make the column black; with 3 rows, 2 are needed.
     */
    public void sharpen(BitArray[] rows, int width) {
        final int step = rows.length;
        int i = 0;
        int blackPixels = 0;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < step; y++) {
                if (rows[y].get(x)) {
                    blackPixels++;
                }

                // i reaches step after the last row of a column, so the decision runs once per
                // column and the count restarts.
                if (++i == step) {
                    i = 0;
                    if (blackPixels >= Math.ceil(step / 2.0)) {
                        colorIn(rows, step, x, true);
                    } else {
                        colorIn(rows, step, x, false);
                    }
                    blackPixels = 0;
                }
            }
        }
    }

    /**
     * Flipping only the pixels that differ leaves every pixel of the column in the target colour.
     */
    private void colorIn(BitArray[] rows, int step, int x, boolean colorInBlack) {
        for (int i = 0; i < step; i++) {
            boolean dot = rows[i].get(x);
            if (colorInBlack) {
                if (!dot) {
                    rows[i].flip(x);
                }
            } else {
                if (dot) {
                    rows[i].flip(x);
                }
            }
        }
    }

}
