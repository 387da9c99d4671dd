package com.syrazo.nestle.entity

class MsgListEntity : BasePageEntity<MsgListEntity.Item>() {
    /**
     * images and imageOrCharacter may be null; only isUnReadMsg is mutable.
     */
    data class Item(   val id : String,
                                var isUnReadMsg:String ,
     val msgContent : String, val msgTitle:String,val images: List<String>?,
                                val imageOrCharacter: String?,val showTime: String,)
}
