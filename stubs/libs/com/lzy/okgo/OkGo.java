// Stand-in for the OkGo HTTP library (com.lzy.okgo), which no registry serves; written for this
// project from its callers. Requests are handed to OkHttp.
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class OkGo {

    /**
     * System property (such as http://127.0.0.1:8080) whose scheme, host and port replace those of
     * every requested URL; unset, URLs go out as written.
     */
    public static final String BACKEND_URL = "backend.url";

    private static final OkHttpClient client = new OkHttpClient();
    private static final OkGo instance = new OkGo();

    public static OkGo getInstance() {
        return instance;
    }

    /** Cancels the waiting and running requests with this tag; their callbacks are not called. */
    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public static OkHttpClient getOkHttpClient() {
        return client;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    /** The URL that is really requested, after the BACKEND_URL setting. */
    public static HttpUrl resolve(String url) {
        HttpUrl httpUrl = HttpUrl.get(url);
        String backend = System.getProperty(BACKEND_URL);
        if (backend == null || backend.isEmpty()) {
            return httpUrl;
        }
        HttpUrl base = HttpUrl.get(backend);
        return httpUrl.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }
}
