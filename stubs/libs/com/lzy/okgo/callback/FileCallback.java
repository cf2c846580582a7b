// Stand-in for OkGo's FileCallback (com.lzy.okgo), written for this project from its callers: it
// writes the answer's body to destDir/fileName and reports the progress on the way.
package com.lzy.okgo.callback;

import android.os.Handler;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A null fileName throws here, unlike OkGo, which then takes the file name from the response
 * headers or the URL.
 */
public abstract class FileCallback extends AbsCallback<File> {
    private final String destDir;
    private final String fileName;

    public FileCallback(String destDir, String fileName) {
        this.destDir = destDir;
        this.fileName = fileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response, Handler mainHandler) throws Exception {
        File dir = new File(destDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new java.io.IOException("cannot create " + destDir);
        }
        File file = new File(dir, fileName);
        long total = response.body().contentLength();
        byte[] buffer = new byte[8192];
        long current = 0;
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                Progress progress = new Progress(file.getPath(), current, total);
                mainHandler.post(() -> downloadProgress(progress));
            }
        }
        return file;
    }
}
