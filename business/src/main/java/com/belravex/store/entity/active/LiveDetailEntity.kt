/*
 * Three non-null strings; as a plain class, equality compares references.
 */
package com.belravex.store.entity.active

class LiveDetailEntity(
    val noticeImg: String,
    val applyStatus: String,
    val participateWay: String
)
