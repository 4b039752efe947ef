/*
 * One shared OkHttpClient backs every call. executeGet and executePost use it directly, while
 * RequestParams.RequestCall derives a client with its own timeouts and passes that client to
 * execute. execute turns the params into a Request; enqueue sends it and enqueues it again for
 * each retry, counting down from the Result's retry count. Every outcome ends in Result.deliver or
 * Result.fail.
 */
package com.mellador.httplib.okhttp;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Entry point of the HTTP layer, on OkHttp 4. Requests run asynchronously and every callback of
 * the {@link Result} arrives on an OkHttp thread, never on the main thread.
 * The system property {@code httplib.baseUrl} (e.g. http://127.0.0.1:8080), read per request,
 * replaces scheme, host and port of every request URL, keeping its path and query; unset, URLs
 * stay as written.
 */
public class OkHttp {
    public static final String BASE_URL_PROPERTY = "httplib.baseUrl";

    /**
     * Built once with default settings; clients made from it with newBuilder share its connection
     * pool and dispatcher, so per-call timeout clients reuse the same threads.
     */
    private final OkHttpClient client = new OkHttpClient();

    private static class Holder {
        private static final OkHttp INSTANCE = new OkHttp();
    }

    public static OkHttp getInstance() {
        return Holder.INSTANCE;
    }

    private OkHttp() {
    }

    public <T> void executeGet(RequestParams params, Result<T> result) {
        execute(client, params, RequestParams.RequestType.GET, result);
    }

    public <T> void executePost(RequestParams params, Result<T> result) {
        execute(client, params, RequestParams.RequestType.POST, result);
    }

    OkHttpClient client() {
        return client;
    }

    /**
     * GET sends the params as the query, POST as a form body. A URL that does not parse fails
     * with FailResponse.IO_ERROR, also off the calling thread.
     */
    void execute(final OkHttpClient httpClient, RequestParams params, RequestParams.RequestType type, final Result<?> result) {
        final Request request;
        try {
            // HttpUrl.get throws IllegalArgumentException for a malformed request URL or base URL,
            // and a null url also throws; every such case lands in the catch below.
            HttpUrl.Builder url = resolve(params.url).newBuilder();
            Request.Builder builder = new Request.Builder();
            if (type == RequestParams.RequestType.POST) {
                FormBody.Builder form = new FormBody.Builder();
                // The params are a LinkedHashMap, so fields go out in the order addParams was
                // called: adding a=1 and then b=2 posts a=1&b=2.
                for (String key : params.params.keySet()) {
                    form.add(key, params.params.get(key));
                }
                builder.post(form.build());
            } else {
                // Parameters are appended after any query already in the URL, not merged with it.
                for (String key : params.params.keySet()) {
                    url.addQueryParameter(key, params.params.get(key));
                }
            }
            request = builder.url(url.build()).build();
        } catch (final RuntimeException e) {
            // The failure is handed to the dispatcher's executor, so onFail runs on an OkHttp
            // thread here as well, the same thread kind as for network errors.
            httpClient.dispatcher().executorService().execute(new Runnable() {
                @Override
                public void run() {
                    result.fail(FailResponse.IO_ERROR, String.valueOf(e));
                }
            });
            return;
        }
        result.log("request " + request.method() + " " + request.url());
        // The first attempt plus getRetryCount() more: with a count of 2, a request can be sent up
        // to three times.
        enqueue(httpClient, request, result, result.getRetryCount());
    }

    /**
     * An I/O error or an HTTP 5xx is tried again while tries are left; then, like any other HTTP
     * error, it ends in onFail. A 2xx body goes to onResponse.
     */
    private void enqueue(final OkHttpClient httpClient, final Request request, final Result<?> result, final int triesLeft) {
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A retry is enqueued at once, with no delay, as a new Call, because an OkHttp
                // Call can run only once.
                if (triesLeft > 0) {
                    enqueue(httpClient, request, result, triesLeft - 1);
                } else {
                    result.fail(FailResponse.IO_ERROR, String.valueOf(e));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                int status = response.code();
                // try-with-resources closes the response in every case, and string() reads the
                // whole body into memory. A read error is treated like a network failure, so it
                // can be retried.
                try (Response r = response) {
                    body = r.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                // With two tries left, a 503 is retried, a second 503 is retried, and a third 503
                // falls to the next branch and fails with code 503. A 404 or a 3xx fails at once.
                if (status >= 500 && triesLeft > 0) {
                    enqueue(httpClient, request, result, triesLeft - 1);
                } else if (status < 200 || status >= 300) {
                    result.fail(status, "HTTP " + status);
                } else {
                    result.deliver(body);
                }
            }
        });
    }

    /**
     * Only parses the URL when the property is unset or empty; otherwise it rebuilds the URL on
     * the base.
     */
    static HttpUrl resolve(String url) {
        HttpUrl original = HttpUrl.get(url);
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            return original;
        }
        HttpUrl baseUrl = HttpUrl.get(base);
        // The base's path becomes a prefix, and its trailing slash is dropped because the request
        // path always starts with a slash. For example, base path /api/ and request path /a/b give
        // /api/a/b, keeping the request's query. A base path of / leaves the path unchanged.
        String prefix = baseUrl.encodedPath();
        if (prefix.endsWith("/")) {
            prefix = prefix.substring(0, prefix.length() - 1);
        }
        return baseUrl.newBuilder().encodedPath(prefix + original.encodedPath())
                .encodedQuery(original.encodedQuery()).build();
    }
}
