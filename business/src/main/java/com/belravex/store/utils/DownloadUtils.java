/*
 * Downloads a list of URLs into the public DCIM directory while a ProgressDialog shows progress,
 * then hands the files that ended up on disk to the caller. downloadToDir builds and shows the
 * dialog first. The subscriber's doInBackground then fetches each URL in list order. Finally
 * onComplete or onError closes the dialog. A single URL gets a 0–100 bar fed by the request's
 * progress listener. Several URLs get a count bar that moves once per downloaded file.
 */
package com.belravex.store.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zhusx.core.helper._Subscribes;
import com.zhusx.core.interfaces.IComplete;
import com.zhusx.core.network.Request;
import com.zhusx.core.utils._Requests;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadUtils {
    /**
     * An empty list takes the multi-file branch with max 0 and completes with an empty list. The
     * consumer receives only files that exist once their download returns, so its list can be
     * shorter than the input.
     */
    public static void downloadToDir(Context context, boolean isVideo, List<String> list, IComplete<List<File>> consumer) {
        ProgressDialog loading = new ProgressDialog(context);
        loading.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        loading.setMessage("下载中...");
        Request.OnProgressListener progressListener = null;
        if (list.size() == 1) {
            loading.setMax(100);
            progressListener = new Request.OnProgressListener() {
                @Override
                public void onProgress(int progress, int total, int rate) {
                    loading.setProgress(progress);
                }

                @Override
                public boolean isCanceled() {
                    return false;
                }
            };
        } else {
            // The two placeholders receive the dialog's current progress and its max, so three
            // URLs show 1 of 3, then 2 of 3, and so on.
            loading.setProgressNumberFormat("第 %1d 张,共 %2d 张");
            loading.setMax(list.size());
        }
        loading.show();

        Request.OnProgressListener finalProgressListener = progressListener;
        _Subscribes.subscribe(new _Subscribes.Subscriber<List<File>>() {
            @Override
            public List<File> doInBackground() throws Exception {
                List<File> files = new ArrayList<>();
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                // Progress from the loop is posted through this main-looper Handler so that the
                // dialog is only touched on the main thread.
                Handler handler = new Handler(Looper.getMainLooper());
                for (int i = 0; i < list.size(); i++) {
                    // The extension is the text after the last dot, lowercased, so ".../a.PNG"
                    // gives "png". With no dot, or with a trailing dot as in ".../a.", the
                    // extension is empty and is replaced by mp4 or jpg depending on isVideo.
                    int index = list.get(i).lastIndexOf(".");
                    String extension;
                    if (index == -1) {
                        extension = "";
                    } else {
                        extension = list.get(i).substring(index + 1).toLowerCase();
                    }
                    if (TextUtils.isEmpty(extension)) {
                        if (isVideo) {
                            extension = "mp4";
                        } else {
                            extension = "jpg";
                        }
                    }
                    // The name is the URL string's hashCode plus the extension, so the same URL
                    // maps to the same file on every run. A file already present is reused without
                    // downloading and without a progress update. A negative hash gives a name that
                    // begins with a minus sign.
                    String name = list.get(i).hashCode() + "." + extension;
                    File temp = new File(dir, name);
                    if (temp.exists()) {
                        files.add(temp);
                    } else {
                        Request request = Request.create()
                                .setUrl(list.get(i))
                                .setFile(temp.getPath())
                                .setProgressListener(finalProgressListener)
                                .build();
                        _Requests.downloadFile(request);
                        // A URL whose download left no file is dropped from the result instead of
                        // failing the whole batch.
                        if (temp.exists()) {
                            files.add(temp);
                        }
                        // One-based count of files done, copied for the Runnable, since the loop
                        // variable is not effectively final.
                        int position = i + 1;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loading.setProgress(position);
                            }
                        });
                    }
                }
                return files;
            }

            @Override
            public void onError(Throwable e) {
                loading.dismiss();
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(List<File> files) {
                // Each file is announced to the media scanner with a broadcast before the consumer
                // runs and the dialog is dismissed.
                for (int i = 0; i < files.size(); i++) {
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(files.get(i).getPath()))));
                }
                consumer.complete(files);
                loading.dismiss();
            }
        });
    }
}
