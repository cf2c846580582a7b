// Stand-in for OkGo's StringCallback (com.lzy.okgo), written for this project from its callers.
package com.lzy.okgo.callback;

import android.os.Handler;

public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(okhttp3.Response response, Handler mainHandler) throws Exception {
        return response.body().string();
    }
}
