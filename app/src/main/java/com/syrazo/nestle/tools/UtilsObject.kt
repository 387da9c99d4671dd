package com.syrazo.nestle.tools

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.ImageView
import com.zhusx.core.utils._Bitmaps
import java.io.File

/**
 * Form and device helpers the screens call as Utils.xxx: clear/eye buttons of an edit text, a
 * submit button enabled only when its fields are filled, the password rule, phone number spacing,
 * saving to the gallery and the HarmonyOS check.
 */
object Utils {

    /**
     * clean (when given) shows while the field has text and empties it on a tap; eye (when
     * given) toggles the field between hidden and shown password, selected while shown.
     */
    fun checkEditCleanEye(edit: EditText, clean: View?, eye: ImageView?) {
        clean?.visibility = if (edit.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        clean?.setOnClickListener { edit.setText("") }
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                clean?.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        })
        eye?.setOnClickListener {
            eye.isSelected = !eye.isSelected
            edit.transformationMethod = if (eye.isSelected) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
            edit.setSelection(edit.text.length)
        }
    }

    /** submit is enabled only while every field holds text. */
    fun checkSubmit(submit: View, vararg edits: EditText) {
        val check = { submit.isEnabled = edits.all { it.text.isNotEmpty() } }
        check()
        edits.forEach {
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) = check()
            })
        }
    }

    /** 密码6-10位，需要包含大小写字母+数字 */
    fun checkPwd(pwd: String): Boolean =
        pwd.length in 6..10 && pwd.any { it.isUpperCase() } && pwd.any { it.isLowerCase() } && pwd.any { it.isDigit() }

    /** Spaces a mobile number as it is typed: "138 0000 0000". */
    fun phoneNumFormat(edit: EditText) {
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val digits = s.toString().replace(" ", "")
                val formatted = StringBuilder()
                digits.forEachIndexed { i, c ->
                    if (i == 3 || i == 7) formatted.append(' ')
                    formatted.append(c)
                }
                if (formatted.toString() != s.toString()) {
                    edit.setText(formatted)
                    edit.setSelection(formatted.length)
                }
            }
        })
    }

    /** The view as it is drawn now. */
    fun getBitmap(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /** Saves a downloaded picture or video into the device gallery. */
    fun saveFileToGallery(context: Context, file: File): Boolean {
        if (file.extension.lowercase() !in listOf("mp4", "mov", "3gp", "avi", "mkv")) {
            return _Bitmaps.saveBitmapToGallery(context, file)
        }
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "video/mp4")
        }
        val uri = context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) ?: return false
        context.contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } } ?: return false
        return true
    }

    /** Whether the device runs HarmonyOS (Huawei's BuildEx reports brand "harmony"). */
    fun isHarmonyOS(): Boolean = try {
        val buildEx = Class.forName("com.huawei.system.BuildEx")
        buildEx.getMethod("getOsBrand").invoke(buildEx) == "harmony"
    } catch (e: Throwable) {
        false
    }
}
