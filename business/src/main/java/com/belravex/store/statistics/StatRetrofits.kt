package com.belravex.store.statistics

import com.belravex.store.BuildConfig
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Holds one shared Retrofit instance for the statistics gateway, built once when the companion is
 * first used.
 */
class StatRetrofits {
    companion object {
        @Volatile
        private var retrofit: Retrofit? = null

        init {
            val builder = OkHttpClient().newBuilder()
            val logging = HttpLoggingInterceptor()
            logging.level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            // Scalars comes before Gson so String bodies go out as raw text rather than being
            // quoted as a JSON string. Payloads are logged only in debug builds.
            retrofit = Retrofit.Builder().client(builder.addInterceptor(logging).build()).addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).baseUrl("https://data-gateway.example/").build()
        }

        fun <T> createApi(clazz: Class<T>): T {
            // The companion init has always run by this point, so the instance is set.
            return retrofit!!.create(clazz)
        }
    }
}
