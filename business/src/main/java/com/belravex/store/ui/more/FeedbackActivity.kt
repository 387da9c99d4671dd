/*
 * Collects a feedback message from an EditText and submits it with a LoadData request bound to
 * Api.Feedback when the title bar's right text is tapped. onCreate sets up the click listener
 * first and then builds the request. When the request completes, the screen toasts the server's
 * message, returns RESULT_OK to the caller and closes.
 */
package com.belravex.store.ui.more

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._TextView

class FeedbackActivity : BaseActivity(), View.OnClickListener
{
	private lateinit var submitData: LoadData<Void>

	override fun onCreate( savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_feedback)
		initView()
		initRequest()
	}
	
	private fun initRequest()
	{
		submitData = LoadData(Api.Feedback, this)
		submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this)
		{
			override fun __onComplete( request: HttpRequest,  result: IHttpResult<Void>)
			{
				showToast(result.message)
				setResult(Activity.RESULT_OK)
				finish()
			}
		})
	}
	
	private fun initView()
	{
		findViewById<_TextView>(R.id.tv_titleBar_right).setOnClickListener(this)
	}
	
	override fun onClick( v: View)
	{
		if (v.id == com.melvozo.business.R.id.tv_titleBar_right)
		{
			val s = findViewById<EditText>(R.id.edit_message).text.toString()
			// Text made only of whitespace also counts as blank, so the user just gets a prompt
			// toast and no request is sent.
			if (s.isBlank()) return showToast("请输入您的建议或者意见")
			submitData._refreshData(Pair("message", s))
		}
	}
}
