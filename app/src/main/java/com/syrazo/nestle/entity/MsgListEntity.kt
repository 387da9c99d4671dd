/*
 * Holds one page of messages by giving Item to BasePageEntity as its element type; only the unread
 * flag of an Item can change after creation.
 */
package com.syrazo.nestle.entity

class MsgListEntity : BasePageEntity<MsgListEntity.Item>() {
    data class Item(   val id : String,
                                var isUnReadMsg:String ,
     val msgContent : String, val msgTitle:String,val images: List<String>?,
                                val imageOrCharacter: String?,val showTime: String,) {
        // The fields in the call form the message screen uses
        @JvmName("idCall") fun getId() = id
        /**
         * The Call JvmNames keep these methods from clashing with the JVM getters and setter that
         * the properties already generate with the same signatures.
         */
        @JvmName("isUnReadMsgCall") fun isUnReadMsg() = isUnReadMsg
        @JvmName("setUnReadMsgCall") fun setUnReadMsg(value: String) { isUnReadMsg = value }
        @JvmName("msgContentCall") fun getMsgContent() = msgContent
        @JvmName("msgTitleCall") fun getMsgTitle() = msgTitle
        @JvmName("imagesCall") fun getImages() = images
        @JvmName("imageOrCharacterCall") fun getImageOrCharacter() = imageOrCharacter
        @JvmName("showTimeCall") fun getShowTime() = showTime
    }
}
