// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.utils;

import com.zhusx.core.network.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class _Requests {
    /**
     * Downloads the request's URL into its file on the calling thread, reporting progress in
     * percent. A failed or cancelled download leaves no file behind.
     */
    public static void downloadFile(Request request) throws IOException {
        File file = new File(request.getFile());
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        Request.OnProgressListener listener = request.getProgressListener();
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        boolean done = false;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            int total = connection.getContentLength();
            long read = 0;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                if (listener != null && listener.isCanceled()) return;
                out.write(buffer, 0, n);
                read += n;
                if (listener != null && total > 0) listener.onProgress((int) (read * 100 / total), 100, (int) (read * 100 / total));
            }
            done = true;
        } finally {
            connection.disconnect();
            if (!done) file.delete();
        }
    }
}
