// Stand-in for the X5 web core's WebStorage (com.tencent.smtt.sdk): hands on to android.webkit.WebStorage.
package com.tencent.smtt.sdk

class WebStorage private constructor(private val storage: android.webkit.WebStorage) {

    fun deleteAllData() = storage.deleteAllData()

    companion object {
        @JvmStatic
        fun getInstance(): WebStorage = WebStorage(android.webkit.WebStorage.getInstance())
    }
}
