/*
 * Plain holder passed to Result.onFail; the negative constants cannot clash with HTTP status
 * codes, which are positive.
 */
package com.mellador.httplib.okhttp;

/**
 * A failed call: code is the envelope's non-zero code, the HTTP status of an HTTP error,
 * IO_ERROR for a network failure or PARSE_ERROR for a body that is not a valid envelope.
 */
public class FailResponse<T> {
    public static final int IO_ERROR = -1;
    public static final int PARSE_ERROR = -2;

    public int code;
    public String msg;

    public FailResponse(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
