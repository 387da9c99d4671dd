/*
 * Builds one shared Retrofit instance when the companion object is first used, and createApi turns
 * service interfaces into implementations backed by it. Each request passes through a logging
 * interceptor, which logs bodies only in debug builds. A second interceptor adds the current
 * user's token when UserInfoManager has a user, plus an App-Agent header describing the platform,
 * channel, device model, SDK level and timestamp. Response conversion tries the scalars converter
 * before Gson, and calls can be adapted to RxJava.
 */
package com.belravex.store.network

import android.os.Build
import android.text.TextUtils
import android.util.Log

import com.belravex.store.BuildConfig
import com.belravex.store.Constant
import com.belravex.store.manager.UserInfoManager

import java.net.URLEncoder

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class Retrofits {

    companion object {

        @Volatile private var retrofit: Retrofit

        /**
         * The companion's init block has already assigned retrofit by the time this runs, since
         * Kotlin initialises the companion on first access.
         */
        fun <T> createApi(clazz: Class<T>): T = retrofit.create(clazz)

        init {

            val bulder = OkHttpClient().newBuilder()

            val interceptor = HttpLoggingInterceptor(
                    HttpLoggingInterceptor.Logger { message ->
                        if (TextUtils.isEmpty(message))
                            return@Logger
                        // Logcat truncates long lines, so the message is logged in chunks
                        val len = 3000
                        var i = 0
                        // A 7000-character message is logged as slices 0–3000, 3000–6000 and
                        // 6000–7000, each trimmed of leading and trailing whitespace and control
                        // characters.
                        while (i < message.length) {
                            Log.e("[Log]", message.substring(
                                    i, if (message.length <= i + len) message.length else i + len).trim { it <= ' ' })
                            i += len
                        }
                    })
            // With Level.NONE the interceptor passes requests through without logging, so release
            // builds never reach the chunking logger.
            interceptor.level = if (BuildConfig.DEBUG)
                HttpLoggingInterceptor.Level.BODY
            else
                HttpLoggingInterceptor.Level.NONE

            retrofit = Retrofit.Builder()
                    .client(bulder.addInterceptor(interceptor)
                            .addInterceptor { chain ->
                                val builder = chain.request().newBuilder()
                                // The user is read on each request rather than once, so a login or
                                // exit applies to later calls without rebuilding the client.
                                if (UserInfoManager.user != null)
                                    builder.addHeader("token", UserInfoManager.user!!.token)
                                // Build.MODEL is URL-encoded so spaces or commas in the model name
                                // cannot break the comma-separated key=value list; the timestamp
                                // is taken fresh per request.
                                builder.addHeader("App-Agent", StringBuilder()
                                        .append("platform=android,")
                                        .append("channel=").append(Constant.channel).append(",")
                                        .append("package_name=").append("com.melvozo.business").append(",")
                                        .append("models=").append(URLEncoder.encode(Build.MODEL)).append(",")
                                        .append("software_version=").append(Build.VERSION.SDK_INT).append(",")
                                        .append("version=").append("2.0.12").append(",")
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
        }
    }
}
