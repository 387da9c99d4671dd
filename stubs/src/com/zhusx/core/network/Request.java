// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.network;

/** A download request: the URL, the target file path and an optional progress listener. */
public class Request {
    private String url;
    private String file;
    private OnProgressListener progressListener;

    public static Request create() {
        return new Request();
    }

    public Request setUrl(String url) {
        this.url = url;
        return this;
    }

    public Request setFile(String file) {
        this.file = file;
        return this;
    }

    public Request setProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    public Request build() {
        if (url == null) throw new IllegalStateException("url is null");
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }

    public OnProgressListener getProgressListener() {
        return progressListener;
    }

    public interface OnProgressListener {
        /** progress in percent, total in bytes, rate in bytes per second */
        void onProgress(int progress, int total, int rate);

        boolean isCanceled();
    }
}
