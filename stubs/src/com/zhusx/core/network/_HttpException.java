// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.network;

/** A failed HTTP call with its code. */
public class _HttpException extends Exception {
    public final int code;

    public _HttpException(int code, String message) {
        super(message);
        this.code = code;
    }
}
