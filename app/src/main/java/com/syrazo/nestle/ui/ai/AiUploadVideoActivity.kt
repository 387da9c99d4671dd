/*
 * Sets up two chained loaders and starts the agreement check as soon as the screen opens. Submit
 * opens the gallery for one video, and its local path goes to the upload request. When that upload
 * completes, the returned file URL is sent to the create request. When create completes, the
 * screen reports success and closes.
 */
package com.syrazo.nestle.ui.ai

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.SignVideoEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.GlideEngine
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.Intents

/**
 * Uploads a video of a digital human (id in "EXTRA-ID", name in "SFSAFAFS") for the AI to learn
 * from. The video agreement is signed first when the server asks for it (AiFirstAuthorizeActivity);
 * the readme tells how to film. A created video returns RESULT_OK.
 */
class AiUploadVideoActivity : BaseActivity() {

    /**
     * Read once in onCreate and sent later as modelId with the create request; it may be null if
     * the intent lacks the extra.
     */
    private var id: String? = null
    private lateinit var uploadData: LoadData<UploadEntity>
    private lateinit var createData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_upload_video)
        id = intent?.getStringExtra("EXTRA-ID")
        findViewById<TextView>(R.id.tv_titleBar_title).text = intent?.getStringExtra("SFSAFAFS")
        findViewById<View>(R.id.tv_readme).setOnClickListener(this)
        findViewById<View>(R.id.tv_submit).setOnClickListener(this)

        // Both loaders are assigned before the check request fires, so they exist before any
        // submit click or upload completion can use them.
        createData = LoadData(Api.DigitalMaterialCreate, this)
        createData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast("上传成功，请等待生成")
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        uploadData = LoadData(Api.UploadFile, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<UploadEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
                // Create runs only from an upload's completion, so it always gets the URL the
                // server returned for that file.
                createData._refreshData("modelId" to id, "videoUrl" to result.data.fileUrl)
            }
        })
        LoadData<SignVideoEntity>(Api.DigitalCheckVideoFirst, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<SignVideoEntity>(this@AiUploadVideoActivity) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<SignVideoEntity>) {
                    // Only an explicit true opens the agreement screen; false or null data leaves
                    // this screen open without signing.
                    if (result.data?.signRequired == true) {
                        // Request code 11 is the one onActivityResult checks to close this screen
                        // when signing is not completed.
                        Intents.internalStartActivityForResult(this@AiUploadVideoActivity, AiFirstAuthorizeActivity::class.java, 11, arrayOf("EXTRA-ID" to result.data.agreementId))
                    }
                }
            })
            _refreshData()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_readme -> Intents.internalStartActivity(this, AiDigitalReadmeActivity::class.java, arrayOf())
            // The picker is limited to videos and to a single selection.
            R.id.tv_submit -> PictureSelector.create(this)
                .openGallery(SelectMimeType.ofVideo())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxSelectNum(1)
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: java.util.ArrayList<LocalMedia>) {
                        // An empty result uploads nothing; otherwise only the first item's
                        // realPath is sent.
                        result.firstOrNull()?.let { uploadData._refreshData(it.realPath) }
                    }

                    // Cancelling the picker leaves the screen as it was.
                    override fun onCancel() {}
                })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without the signed agreement no video may be uploaded.
        if (requestCode == 11 && resultCode != Activity.RESULT_OK) finish()
    }
}
