// Stand-in: the host's extension exception.
package com.talrarex.CUF.util.extension;

public class CUFException extends Exception {

    public CUFException(String message) {
        super(message);
    }
}
