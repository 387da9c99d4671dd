package com.syrazo.nestle.network

import com.zhusx.core.network.HttpRequest

/**
 * One run of a LoadData request: a first page shows as Loading, a later page as LoadMore.
 */
class Command<T>(val request: HttpRequest) {

    enum class Type { Loading, LoadMore }

    fun _type(): Type = if (request.isRefresh) Type.Loading else Type.LoadMore
}
