/*
 * Filled only by Result.onResponse for envelope code 0 and then passed to onSuccess; both fields
 * are public and mutable.
 */
package com.mellador.httplib.okhttp;

/**
 * A code 0 answer: data is the envelope's data parsed into the Result's type argument, jsonString
 * the whole raw body (so keys beside data, such as content, stay readable).
 */
public class SuccessResponse<T> {
    public T data;
    public String jsonString;
}
