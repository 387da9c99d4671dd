/*
 * Models a paged earnings detail result whose page entries are Item records, alongside a list of
 * name and value Type pairs.
 */
package com.syrazo.nestle.entity.old

import com.syrazo.nestle.entity.BasePageEntity

class EarningsDetailEntity(val types: List<Type>) : BasePageEntity<EarningsDetailEntity.Item>() {

    data class Item(val amount:String,val bizName:String,
                    val comment:String,val createTime:String)

    data class Type(val name:String,val value:String)


}
