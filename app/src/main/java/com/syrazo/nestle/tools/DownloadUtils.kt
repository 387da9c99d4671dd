/*
 * Downloads remote files into the app cache directory with OkHttp and reports results to listeners
 * on the main thread. The single-URL download enqueues an asynchronous call, streams the body into
 * a cache file, and posts progress, success or failure through a main-looper Handler. The list
 * download works through its URLs one at a time in a GlobalScope coroutine using blocking calls.
 * It reuses cached files whose length matches the server's Content-Length, and reports each item
 * and then the collected files through MainScope coroutines.
 */
package com.syrazo.nestle.tools

import android.net.TrafficStats
import android.os.Handler
import android.os.Looper
import com.syrazo.nestle.Constant
import com.zhusx.core.manager._FileManager
import com.zhusx.core.utils._Files
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object DownloadUtils {
    /**
     * Receives per-item progress and the final file list from the list download; both methods are
     * invoked on the main thread through MainScope.
     */
    interface OnDownloadListener2 {
        fun onDownloading(total: Int, progress: Int, file: File)
        fun onDownloadSuccess(list: List<File>)
    }

    /**
     * Callbacks for the single-URL download, each posted to the main looper; a call ends with
     * either a success or a failure callback.
     */
    interface OnDownloadListener {
        fun onDownloadSuccess(url: String, file: File)
        fun onDownloading(url: String, progress: Int)
        fun onDownloadFailed(url: String, e: Exception)
    }

    /**
     * The default file name comes from the URL hash, so repeated downloads of one URL target the
     * same cache file; a null or blank URL returns without any callback.
     */
    fun download(url: String?, fileName: String = "${url.hashCode()}.png", listener: OnDownloadListener) {
        if (url.isNullOrBlank()) return
        // OkHttp runs Callback methods on its own dispatcher threads, so every listener call is
        // posted through this handler to the main thread.
        val handler = Handler(Looper.getMainLooper())
        OkHttpClient().newCall(
            Request.Builder().url(url).header("Referer", Constant.BASE_HOST).build()
        ).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                handler.post { listener.onDownloadFailed(url, e) }
            }

            override fun onResponse(call: Call, response: Response) {
                val file = File(_FileManager.getCacheDir(), fileName)
                try {
                    response.body!!.byteStream().use { inputStream ->
                        if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                        val total = response.body!!.contentLength()
                        if (file.exists()) {
                            // A cached file of the same size counts as already downloaded
                            if (file.length() == total) {
                                handler.post { listener.onDownloadSuccess(url, file) }
                                // use is inline, so this return leaves onResponse entirely,
                                // skipping the success post below while still closing the stream.
                                return
                            } else file.delete()
                        }
                        FileOutputStream(file).use { outputStream ->
                            val buffer = ByteArray(2048)
                            var len = 0
                            var sum = 0L
                            while (inputStream.read(buffer).also { len = it } != -1) {
                                outputStream.write(buffer, 0, len)
                                sum += len
                                // Percent of bytes written so far, e.g. 512 of 2048 bytes gives
                                // 25; one post is queued for every chunk of up to 2048 bytes.
                                val progress = (sum * 1.0f / total * 100).toInt()
                                //下载中
                                handler.post { listener.onDownloading(url, progress) }
                            }
                            outputStream.flush()
                        }
                    }
                    handler.post { listener.onDownloadSuccess(url, file) }
                } catch (e: Exception) {
                    e.printStackTrace()
                    handler.post { listener.onDownloadFailed(url, e) }
                }
            }
        })
    }

    /**
     * Blank URLs are skipped with no progress callback but still count in the total passed to
     * onDownloading.
     */
    fun download(imageList: List<String>, onDownloadListener: OnDownloadListener2) {
        GlobalScope.launch {
            val list = arrayListOf<File>()
            // Tags this thread's socket traffic for TrafficStats accounting.
            TrafficStats.setThreadStatsTag(10000)
            imageList.forEachIndexed { index, url ->
                if (url.isNullOrBlank()) return@forEachIndexed
                var suffix = _Files.getFileSuffix(url)
                if (suffix.isNullOrBlank()) suffix = "jpg"
                val cacheFile = File(_FileManager.getCacheDir(), "${url.hashCode()}.$suffix")
                try {
                    val response = OkHttpClient().newCall(
                        Request.Builder().url(url).build()
                    ).execute()
                    // Skip the download when the cached file already has the full size
                    if (response.isSuccessful && (!cacheFile.exists() || response.body!!.contentLength() != cacheFile.length())) {
                        response.body!!.byteStream().use { inputStream ->
                            val total = response.body!!.contentLength()
                            if (cacheFile.exists()) {
                                if (cacheFile.length() == total) {
                                    list.add(cacheFile)
                                    MainScope().launch {
                                        onDownloadListener.onDownloading(imageList.size, index, cacheFile)
                                    }
                                    delay(1000)
                                    return@forEachIndexed
                                } else cacheFile.delete()
                            }
                            FileOutputStream(cacheFile).use { outputStream ->
                                val buffer = ByteArray(2048)
                                var len = 0
                                while (inputStream.read(buffer).also { len = it } != -1) {
                                    outputStream.write(buffer, 0, len)
                                }
                                outputStream.flush()
                            }
                        }
                    }
                    response.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A partially written file is removed so it is not added to the result list
                    // below.
                    if (cacheFile.exists()) cacheFile.delete()
                }

                // Collects both fresh downloads and reused cache hits; failed items are left out,
                // though onDownloading below still receives their path.
                if (cacheFile.exists()) list.add(cacheFile)

                // index is zero-based, so for three URLs the listener sees 0, 1 and 2 with a total
                // of 3.
                MainScope().launch {
                    onDownloadListener.onDownloading(imageList.size, index, cacheFile)
                }
            }
            // Launched after the loop, with every file that existed in the cache when its item was
            // checked.
            MainScope().launch {
                onDownloadListener.onDownloadSuccess(list)
            }
        }
    }
}
