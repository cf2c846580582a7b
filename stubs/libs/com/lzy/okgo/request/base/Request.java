// Stand-in for OkGo's request (com.lzy.okgo), written for this project from its callers: it sends
// the request with OkHttp and calls the callback back on the main thread, onSuccess for a 2xx
// answer and onError for any other answer or a failure, unless the request has been cancelled.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;

public abstract class Request<T, R extends Request> {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected final String url;
    protected Object tag;

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    protected abstract okhttp3.Request.Builder builder();

    public void execute(AbsCallback<T> callback) {
        okhttp3.Request request = builder().url(OkGo.resolve(url)).tag(tag).build();
        mainHandler.post(() -> callback.onStart(this));
        Call sent = OkGo.getOkHttpClient().newCall(request);
        sent.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(() -> callback.onError(Response.error(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                try (okhttp3.Response answer = raw) {
                    if (!answer.isSuccessful()) {
                        Response<T> error = Response.error(answer.message());
                        post(() -> callback.onError(error));
                        return;
                    }
                    T body = callback.convertResponse(answer, mainHandler);
                    Response<T> success = Response.success(body, answer.message());
                    post(() -> callback.onSuccess(success));
                } catch (Exception e) {
                    post(() -> callback.onError(Response.error(e.getMessage())));
                }
            }

            /** Runs the callback on the main thread if the request is not cancelled by then. */
            private void post(Runnable answer) {
                mainHandler.post(() -> {
                    if (!sent.isCanceled()) {
                        answer.run();
                    }
                });
            }
        });
    }
}
