// Stand-in for OkGo's callback base (com.lzy.okgo), written for this project from its callers.
// Every method but convertResponse is called on the main thread.
package com.lzy.okgo.callback;

import android.os.Handler;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> {

    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }

    public void downloadProgress(Progress progress) {
    }

    /** Turns a 2xx answer into the body, on OkHttp's thread; the handler reaches the main thread. */
    public abstract T convertResponse(okhttp3.Response response, Handler mainHandler) throws Exception;
}
