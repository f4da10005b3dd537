/*
 * Immutable error code and message passed to listeners' onError callbacks.
 */
package com.calvoria.ij.h;

public final class ADError {
    public final int code;
    public final String msg;

    public ADError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
