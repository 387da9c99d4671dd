/*
 * Declares the Retrofit endpoint that POSTs a JSON string body to the user-action log path,
 * emitting an RxJava Observable.
 */
package com.belravex.store.statistics

import com.belravex.store.network.JSONResult

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

import rx.Observable

interface StatisticsApiService {
    @POST("data-logs-collection-server/log/userActionTrack")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun test(@Body text: String?): Observable<JSONResult<Void>>
}
