/*
 * Immutable description of a request, made through Builder, whose params are copied at build time.
 * buildCall wraps it in a RequestCall that can set per-request timeouts before execute. OkHttp
 * reads the package-private fields when it builds the Request.
 */
package com.mellador.httplib.okhttp;

import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * One request: method, URL and string params (query for GET, form body for POST).
 */
public class RequestParams {

    public enum RequestType {
        GET, POST
    }

    final RequestType type;
    final String url;
    final LinkedHashMap<String, String> params;

    private RequestParams(Builder builder) {
        type = builder.type;
        url = builder.url;
        // The copy means the Builder can be changed or reused after build without altering this
        // request.
        params = new LinkedHashMap<>(builder.params);
    }

    public RequestCall buildCall() {
        return new RequestCall(this);
    }

    public static class Builder {
        private final RequestType type;
        /**
         * Never checked here; a null or malformed url fails only later, inside OkHttp.execute, and
         * is reported through onFail.
         */
        private String url;
        private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

        public Builder(RequestType type) {
            this.type = type;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * A null value is sent as an empty string.
         */
        public Builder addParams(String key, String value) {
            // A repeated key overwrites the earlier value but keeps its first position in the
            // LinkedHashMap.
            params.put(key, value == null ? "" : value);
            return this;
        }

        public RequestParams build() {
            return new RequestParams(this);
        }
    }

    /**
     * The request with its own timeouts in milliseconds (0 keeps the client's default), run by
     * execute like OkHttp.executeGet/executePost with this request's own method.
     */
    public static class RequestCall {
        private final RequestParams params;
        private long connTimeOut;
        private long writeTimeOut;
        private long readTimeOut;

        RequestCall(RequestParams params) {
            this.params = params;
        }

        public RequestCall connTimeOut(long ms) {
            connTimeOut = ms;
            return this;
        }

        public RequestCall writeTimeOut(long ms) {
            writeTimeOut = ms;
            return this;
        }

        public RequestCall readTimeOut(long ms) {
            readTimeOut = ms;
            return this;
        }

        public <T> void execute(Result<T> result) {
            OkHttpClient.Builder builder = OkHttp.getInstance().client().newBuilder();
            // Only positive values override, so 0 or a negative value keeps the shared client's
            // timeout. For example, readTimeOut(5000) with the other two unset changes only the
            // read timeout.
            if (connTimeOut > 0) {
                builder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            }
            if (writeTimeOut > 0) {
                builder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            }
            if (readTimeOut > 0) {
                builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            }
            OkHttp.getInstance().execute(builder.build(), params, params.type, result);
        }
    }
}
