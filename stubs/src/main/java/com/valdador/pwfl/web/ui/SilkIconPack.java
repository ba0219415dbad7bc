// Stand-in: the host's icon set; only the icon used here.
package com.valdador.pwfl.web.ui;

public enum SilkIconPack {
    DATABASE
}
