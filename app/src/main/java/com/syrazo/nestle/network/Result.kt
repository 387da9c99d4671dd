package com.syrazo.nestle.network

/**
 * How a command ended: success, with the data it brought.
 */
class Result<T>(val success: Boolean, val data: T?)
