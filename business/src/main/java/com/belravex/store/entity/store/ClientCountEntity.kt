/*
 * User totals held as strings: the overall count and daily new users.
 */
package com.belravex.store.entity.store

data class ClientCountEntity(
    val userCount: String, // 总用户量    
    val userDayUpCount: String // 日新增用户量
)
