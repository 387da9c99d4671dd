/*
 * Creates Retrofit service proxies over an OkHttp client that logs traffic in debug builds and
 * adds a token header and an App-Agent header to every request. Each createApi call builds its own
 * client and Retrofit, reading login state and the host at call time. Converters are tried in
 * order, so scalars handles String and primitive bodies and Gson handles the rest, and service
 * methods can return RxJava 1 Observables.
 */
package com.syrazo.nestle.network

import android.os.Build
import android.text.TextUtils
import android.util.Log

import com.syrazo.nestle.Constant
import com.syrazo.nestle.manager.UserInfoManager
import com.zhusx.core.debug.LogUtil

import java.net.URLEncoder

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object Retrofits {

    /**
     * Builds the service against Constant.BASE_HOST as it stands at this call, so the host must be
     * set before the first request.
     */
    @JvmStatic
    fun <T> createApi(clazz: Class<T>): T {
        // Added before the header interceptor, so it logs each request as it stands before the
        // token and App-Agent headers are attached.
        val interceptor = HttpLoggingInterceptor(
                HttpLoggingInterceptor.Logger { message ->
                    if (TextUtils.isEmpty(message))
                        return@Logger
                    // Logcat truncates long lines, so the message is logged in chunks
                    val len = 3000
                    // For a 7000-character message the chunks are 0–3000, 3000–6000 and 6000–7000,
                    // each trimmed of surrounding whitespace and control characters.
                    var i = 0
                    while (i < message.length) {
                        Log.e("[Log]", message.substring(
                                i, if (message.length <= i + len) message.length else i + len).trim { it <= ' ' })
                        i += len
                    }
                })
        // At NONE nothing is logged, so the Logger above is not called in release builds.
        interceptor.level = if (LogUtil.DEBUG)
            HttpLoggingInterceptor.Level.BODY
        else
            HttpLoggingInterceptor.Level.NONE

        return Retrofit.Builder()
                .client(OkHttpClient().newBuilder().addInterceptor(interceptor)
                        .addInterceptor { chain ->
                            val builder = chain.request().newBuilder()
                            // Read on every request. The temporary token of a login that still
                            // has to bind a phone goes first; with neither, no token is sent.
                            (UserInfoManager.tempToken ?: UserInfoManager.user?.token)?.let {
                                builder.addHeader("token", it)
                            }
                            // URLEncoder turns spaces and commas in the model name into + and %2C,
                            // so the comma-separated key=value list stays unambiguous; the
                            // timestamp is taken anew for each request.
                            builder.addHeader("App-Agent", StringBuilder()
                                    .append("platform=android,")
                                    .append("package_name=").append("com.melvozo.business").append(",")
                                    .append("models=").append(URLEncoder.encode(Build.MODEL)).append(",")
                                    .append("software_version=").append(Build.VERSION.SDK_INT).append(",")
                                    .append("version=").append("3.2.7").append(",")
                                    .append("timestamp=").append(System.currentTimeMillis())
                                    .toString())
                            chain.proceed(builder.build())
                        }
                        .build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(Constant.BASE_HOST)
                .build()
                .create(clazz)
    }
}
