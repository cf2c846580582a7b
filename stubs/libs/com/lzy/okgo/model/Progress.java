// Stand-in for OkGo's download progress (com.lzy.okgo), written for this project from its callers.
package com.lzy.okgo.model;

public class Progress {
    public final String filePath;
    public final long currentSize;
    /** -1 when the answer gives no length. */
    public final long totalSize;

    public Progress(String filePath, long currentSize, long totalSize) {
        this.filePath = filePath;
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }
}
