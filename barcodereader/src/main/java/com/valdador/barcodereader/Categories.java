package com.valdador.barcodereader;

import com.valdador.pwfl.component.Category;

/**
 * Categories the plugin's workflow applications are listed under.
 */
public class Categories {

    public static final Category BARCODE = new Category("barcode");
}
