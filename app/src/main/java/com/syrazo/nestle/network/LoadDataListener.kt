package com.syrazo.nestle.network

/**
 * The same listener as SimpleRequestListener: override onSuccess to get the data.
 */
typealias LoadDataListener<T> = SimpleRequestListener<T>
