package com.syrazo.nestle.network

/**
 * Names the request a callback of OnRequestLoadingListener is about: its Api.
 */
typealias RequestType = Api
