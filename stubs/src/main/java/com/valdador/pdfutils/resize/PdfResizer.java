// Stand-in: the maker's PDF resizing library (served nowhere); only the resize method type.
package com.valdador.pdfutils.resize;

public class PdfResizer {

    public enum ResizeMethod {
        BALANCED
    }
}
