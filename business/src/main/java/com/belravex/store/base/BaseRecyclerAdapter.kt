package com.belravex.store.base

import com.belravex.store.R
import com.zhusx.core.adapter._BaseRecyclerAdapter

/**
 * A list adapter that shows the project's empty view (layout_empty) while it has no rows.
 */
abstract class BaseRecyclerAdapter<T> : _BaseRecyclerAdapter<T> {
    constructor() : super()
    constructor(layoutRes: Int) : super(layoutRes)
    constructor(layoutRes: Int, list: List<T>?) : super(layoutRes, list)

    override fun getEmptyLayoutResource(): Int = R.layout.layout_empty
}
