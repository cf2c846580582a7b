// Stand-in for OkGo's response model (com.lzy.okgo), written for this project from its callers.
package com.lzy.okgo.model;

/**
 * Keeps no status code, headers, raw response or exception, unlike OkGo's Response.
 */
public class Response<T> {
    private final T body;
    private final boolean successful;
    private final String message;

    private Response(T body, boolean successful, String message) {
        this.body = body;
        this.successful = successful;
        this.message = message;
    }

    public static <T> Response<T> success(T body, String message) {
        return new Response<>(body, true, message);
    }

    public static <T> Response<T> error(String message) {
        return new Response<>(null, false, message);
    }

    public boolean isSuccessful() {
        return successful;
    }

    public T body() {
        return body;
    }

    public String message() {
        return message;
    }
}
