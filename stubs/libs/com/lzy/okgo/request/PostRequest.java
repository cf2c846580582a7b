// Stand-in for OkGo's POST request (com.lzy.okgo), written for this project from its callers.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private RequestBody body = RequestBody.create(null, new byte[0]);

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> upRequestBody(RequestBody body) {
        this.body = body;
        return this;
    }

    @Override
    protected okhttp3.Request.Builder builder() {
        return new okhttp3.Request.Builder().post(body);
    }
}
