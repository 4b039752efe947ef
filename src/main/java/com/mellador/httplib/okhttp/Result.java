/*
 * OkHttp calls the package-private deliver, fail and log. deliver passes the raw body to
 * onResponse, which a subclass can override. The default onResponse parses the envelope with Gson
 * into the type that dataType finds. RuntimeExceptions thrown from the subclass hooks are caught
 * and printed, so they never propagate into OkHttp's thread. retryCount sets how often OkHttp
 * sends the request again, and printLog turns log output on or off.
 */
package com.mellador.httplib.okhttp;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Callback of one request, always subclassed anonymously (new Result&lt;X&gt;(){...}) so that X can
 * be read from the generic superclass. Every call ends in exactly one of onResponse (raw body of
 * a 2xx answer) or onFail (network or HTTP error); the default onResponse reads the envelope
 * {"code":0,"msg":"ok","data":...} and calls onSuccess (code 0) or onFail (any other code).
 * Callbacks run on an OkHttp thread.
 */
public abstract class Result<T> {
    private static final Gson GSON = new Gson();

    /**
     * How many times a failed call is tried again; callers set it by reflection.
     */
    private int retryCount = 0;
    /**
     * When true, the request and the raw body are printed.
     */
    private final boolean printLog;
    private RequestParams requestParams;

    public Result() {
        this(false);
    }

    public Result(boolean printLog) {
        this.printLog = printLog;
    }

    public void setRequestParams(RequestParams requestParams) {
        this.requestParams = requestParams;
    }

    public abstract void onSuccess(SuccessResponse<T> response);

    public abstract void onFail(FailResponse<T> response);

    public void onResponse(String body) {
        int code;
        String msg = "";
        T data;
        try {
            // Malformed JSON, a body that is not an object, a missing or non-numeric code, or data
            // that does not fit the type all throw a RuntimeException, which becomes PARSE_ERROR.
            JsonObject envelope = JsonParser.parseString(body).getAsJsonObject();
            code = envelope.get("code").getAsInt();
            JsonElement msgElement = envelope.get("msg");
            if (msgElement != null && !msgElement.isJsonNull()) {
                msg = msgElement.getAsString();
            }
            // data is parsed only for code 0. A missing data key gives null from get, and Gson
            // returns null for a null tree, so onSuccess can receive null data.
            data = code == 0 ? GSON.<T>fromJson(envelope.get("data"), dataType()) : null;
        } catch (RuntimeException e) {
            onFail(new FailResponse<T>(FailResponse.PARSE_ERROR, "bad response: " + e));
            return;
        }
        if (code != 0) {
            // A non-zero code goes to onFail with the server's code and msg, and data is never
            // parsed.
            onFail(new FailResponse<T>(code, msg));
            return;
        }
        SuccessResponse<T> response = new SuccessResponse<>();
        response.data = data;
        response.jsonString = body;
        onSuccess(response);
    }

    int getRetryCount() {
        return retryCount;
    }

    /**
     * The type argument given to Result by the caller's subclass; Object for a raw Result.
     */
    private Type dataType() {
        Class<?> c = getClass();
        // Walks up to the direct subclass of Result, so a subclass of an anonymous subclass still
        // finds the argument. For example, new Result<List<Foo>>(){} yields List<Foo>, with its
        // element type kept.
        while (c.getSuperclass() != Result.class) {
            c = c.getSuperclass();
        }
        Type superType = c.getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
            // A type variable, as in a generic class extending Result<T>, cannot be resolved at
            // runtime. Object is used instead, and Gson then produces maps, lists, strings,
            // doubles or booleans.
            if (!(arg instanceof TypeVariable)) {
                return arg;
            }
        }
        return Object.class;
    }

    void deliver(String body) {
        log("response " + body);
        // An exception thrown from onSuccess or onFail is printed and dropped here, and the call
        // still counts as finished.
        try {
            onResponse(body);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    void fail(int code, String msg) {
        log("fail " + code + " " + msg);
        try {
            onFail(new FailResponse<T>(code, msg));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    void log(String text) {
        if (printLog) {
            // The request URL appears only after setRequestParams has been called.
            System.out.println("httplib " + (requestParams != null ? requestParams.url + " " : "") + text);
        }
    }
}
