/*
 * Kotlin extension helpers for the app's views and data: Glide image loading with rounded,
 * circular or placeholder options, rounded TextView backgrounds, default SharedPreferences access,
 * Gson list conversion, two-decimal number formatting, LoadData refresh callbacks, JPEG
 * recompression and a currency-prefixed span. The functions share no state, and each call builds
 * its own Glide request, Gson instance or preferences handle. The top-level functions marked
 * @JvmName only forward to an extension of the same name, so callers can pass the receiver as the
 * first argument.
 */
package com.belravex.store.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.GradientDrawable
import android.preference.PreferenceManager
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.google.gson.internal.`$Gson$Types`
import com.belravex.store.R
import com.belravex.store.network.LoadData
import com.zhusx.core.interfaces.IExe
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Span

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.ArrayList

import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip

/**
 * Corners are rounded by 8 dp, which dip turns into pixels for the current display.
 */
fun ImageView.loadRoundImage(url:String?){
            Glide.with(this).load(url).apply(RequestOptions.bitmapTransform(RoundedCorners(dip(8)))).into(this)
}
@SuppressLint("CheckResult")
fun ImageView.loadRoundImage(file:File?){
    // A null or missing file returns without starting a request, so the view keeps whatever it
    // showed before.
    if (file==null)return
    if (!file.exists())return
    Glide.with(this).load(file).apply(RequestOptions.bitmapTransform(RoundedCorners(dip(8)))).into(this)
}


fun ImageView.loadCircleImage(url:String?){
        // The default header drawable is used both while loading and when the load fails.
        Glide.with(this).load(url).apply(RequestOptions.bitmapTransform(CircleCrop()).error(R.drawable.ic_default_header).placeholder(R.drawable.ic_default_header)).into(this)
}

fun ImageView.loadUrlImageForUpload(url: String?) {
    // The upload icon covers all three cases: loading, failure, and a null url (Glide's fallback).
    val options = RequestOptions().placeholder(R.drawable.ic_upload).fallback(R.drawable.ic_upload).error(R.drawable.ic_upload)
    Glide.with(this).load(url).apply(options).into(this)
}
fun ImageView.loadUrlImage(url:String?,res:Int=-1){
    val builder=Glide.with(this).load(url)
    // -1 means no placeholder, error or fallback drawable, and the request is started with into
    // whatever res is.
    if (res!=-1)
        builder.apply(RequestOptions().error(res).placeholder(res).fallback(res))
        builder.into(this)
}
fun ImageView.loadUrlImage(resId: Int){ Glide.with(this).load(resId).into(this) }

@SuppressLint("CheckResult")
fun ImageView.loadUrlImage(file: File?){
    if (file==null)return
    if (!file.exists())return
    Glide.with(this).load(file).into(this)
}

fun Context.loadBitmap(url: String, result: (Bitmap) -> Unit) {
    Glide.with(this)
            .asBitmap()
            .load(url)
            .into(object : SimpleTarget<Bitmap>() {
                // Only this success callback is overridden, so result is never invoked if the load
                // fails.
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    result.invoke(resource)
                }
            })
}
fun TextView.cornerDrawable(backgroundColor:Int, radius:Int, strokeColor:Int=backgroundColor){
    val drawable= GradientDrawable().apply {
        cornerRadius= dip(radius).toFloat()
        setColor(backgroundColor)
        // The stroke defaults to the background color, so no border is drawn unless a different
        // stroke color is passed. A stroke color that differs gets a 1 dp border.
        if (backgroundColor!=strokeColor)
            setStroke(dip(1),strokeColor)
    }
    backgroundDrawable=drawable
}

fun Context.putPreference(commit: Boolean = false, action: SharedPreferences.Editor.() -> Unit) {
        // With commit true the write happens at once and its boolean result is ignored. Otherwise
        // apply() writes in the background.
        PreferenceManager.getDefaultSharedPreferences(this).edit().apply(action).let { if (commit) it.commit() else it.apply() }
}

fun Context.getPreferenceString(key:String,defaultValue:String?=null)=PreferenceManager.getDefaultSharedPreferences(this).getString(key,defaultValue)
fun Context.getPreferenceBoolean(key:String,defaultValue:Boolean=false)=PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key,defaultValue)

fun List<Any>.toJson()=Gson().toJson(this)
/**
 * Building the ArrayList<clazz> type lets Gson create elements of clazz rather than generic maps.
 */
fun <T> String.toJsonArray(clazz:Class<T>)=Gson().fromJson<MutableList<T>>(this,`$Gson$Types`.newParameterizedTypeWithOwner(null, ArrayList::class.java,clazz))

/**
 * A null or non-numeric string falls back to 10.0. For example, "abc" is formatted as 10.0 to 2
 * places.
 */
fun String?.formatDiscount():String=_Doubles.format(this?.toDoubleOrNull()?:10.0, 2, false)

/**
 * Unlike formatDiscount, a non-numeric string throws NumberFormatException here.
 */
fun String.formatDecimals():String=_Doubles.format(toDouble(), 2, true)
fun Double.formatDecimals():String=_Doubles.format(this, 2, true)

/**
 * hello runs only from the success callback, and the extra pairs are passed on as an array.
 */
fun <T>LoadData<T>.refreshDataForExtra(vararg s:Pair<String,Any>, hello:()->Unit)=
        _refreshDataWithExtra(object : IExe<T>{
            override fun success(e: IHttpResult<T>) {
                hello.invoke()
            }
        },s)
fun <T>LoadData<T>.refreshDataForExtra(map:Map<String,Any>,vararg s:Pair<String,Any>, hello:()->Unit)=
        _refreshDataWithExtra(object : IExe<T>{
            override fun success(e: IHttpResult<T>) {
                hello.invoke()
            }
        },map,s)
/**
 * The same for callers that name the LoadData first.
 */
@JvmName("refreshDataForExtraOf") fun <T> refreshDataForExtra(loadData: LoadData<T>, vararg s: Pair<String, Any>, hello: () -> Unit) = loadData.refreshDataForExtra(*s, hello = hello)


fun Bitmap.defaultCompress():Bitmap{ //质量压缩
        var compressedBitmap:Bitmap
    val baos = ByteArrayOutputStream() //初始化一个流对象
    compress(Bitmap.CompressFormat.JPEG, 70, baos) //以70%质量压缩到ByteArrayOutputStream中
    // Recycling is done after the JPEG bytes are written, so the caller must not use the receiver
    // bitmap after this call.
    recycle()
    val bs=baos.toByteArray()
    // The returned bitmap is a new decode of the 70-quality JPEG, with quality loss but the same
    // pixel size.
    compressedBitmap= BitmapFactory.decodeByteArray(bs,0,bs.size)
    return compressedBitmap
}




/**
 * Both null and "" return st, so "".emptyToShow("-") gives "-".
 */
fun String?.emptyToShow(st: String?) = if (this.isNullOrEmpty()) st else this

fun String?.showRMB(textSize:Int=8) =
        if (this==null)"" else _Span.newSpan("\u00a5").setTextSize(textSize).append(this).build()
@JvmName("showRMBOf") fun showRMB(s: String?, textSize: Int = 8) = s.showRMB(textSize)
@JvmName("defaultCompressOf") fun defaultCompress(bitmap: Bitmap) = bitmap.defaultCompress()
