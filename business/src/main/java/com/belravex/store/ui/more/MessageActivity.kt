/*
 * Shows notifications in a RecyclerView with pull-to-refresh, lets the user delete one item or
 * send a read request for the list, and opens a detail screen for each item. Three LoadData
 * requests share the screen: loadData fills the list, readData is sent from the title bar button,
 * and deleteData removes a single item. After readData completes, or when the detail screen
 * returns RESULT_OK, the list is reloaded from the server.
 */
package com.belravex.store.ui.more

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.user.NotifyListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.DialogUtils
import com.belravex.store.utils.refreshDataForExtra
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._TextView
import org.jetbrains.anko.startActivityForResult

class MessageActivity : BaseActivity(), View.OnClickListener
{
	private lateinit var loadData: LoadData<NotifyListEntity>
	private lateinit var readData: LoadData<Void>
	private lateinit var deleteData: LoadData<Void>
	private lateinit var adapter: _BaseRecyclerAdapter<NotifyListEntity.Item>
	
	override fun onCreate( savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_message)
		initView()
		initRequest()
	}
	
	private fun initRequest()
	{
		readData = LoadData(Api.MessageRead, this)
		readData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this)
		{
			override fun __onComplete( request: HttpRequest,  result: IHttpResult<Void>)
			{
				showToast(result.message)
				loadData._reLoadData(true)
			}
		})
		
		deleteData = LoadData(Api.NotifyDelete, this)
		deleteData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this)
		{
			override fun __onComplete( request: HttpRequest,  result: IHttpResult<Void>)
			{
			}
		})
		
		loadData = LoadData(Api.NotifyList, this)
		// This reads the lateinit adapter, so initView must run before initRequest in onCreate or
		// this line throws.
		loadData._setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
		// Only the first load passes showType=LIST here; the later _reLoadData(true) calls pass no
		// parameters of their own.
		loadData._refreshData(Pair("showType", "LIST"))
	}
	
	private fun initView()
	{
		findViewById<_TextView>(R.id.tv_titleBar_right).setOnClickListener(this)
		adapter = object : BaseRecyclerAdapter<NotifyListEntity.Item>(R.layout.item_list_message)
		{
			override fun bindViewHolder( holder: _ViewHolder, pos: Int,  s: NotifyListEntity.Item)
			{
				holder.getView<TextView>(com.melvozo.business.R.id.tv_title).text = s.noticeTitle
				holder.getView<TextView>(com.melvozo.business.R.id.tv_date).text = s.pushTime
				holder.getView<TextView>(com.melvozo.business.R.id.tv_message).text = s.noticeContent
				// The dot is shown only for unread items.
				holder.getView<ImageView>(R.id.iv_circle).visibility = if (s.isRead) View.GONE else View.VISIBLE
				holder.getView<View>(com.melvozo.business.R.id.iv_del).setOnClickListener(object : View.OnClickListener
				{
					override fun onClick( view: View)
					{
						// Once the user confirms, deleteData is sent with this item's pushId. The
						// row is removed by the callback given to refreshDataForExtra, because the
						// deleteData listener's __onComplete does nothing.
						DialogUtils.showConfirmDialog(this@MessageActivity, "确认删除该消息吗?")
						{ deleteData.refreshDataForExtra(Pair("pushId", s.pushId)) { adapter._removeItemToUpdate(s) } }
					}
				})
				holder.rootView.setOnClickListener(object : View.OnClickListener
				{
					override fun onClick( view: View)
					{
						// The item is marked read and its dot hidden right away, before the detail
						// screen reports back, so the row looks read even if no reload follows.
						s.isRead = true
						holder.getView<ImageView>(R.id.iv_circle).visibility = View.GONE
						this@MessageActivity.startActivityForResult<MessageDetailActivity>(22, Pair("EXTRA-ID", s.pushId))
					}
				})
			}
		}
		findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
	}
	
	override fun onClick( v: View)
	{
		if (v.id == com.melvozo.business.R.id.tv_titleBar_right)
		{
			readData._refreshData()
		}
	}
	
	override fun onActivityResult( requestCode: Int,  resultCode: Int, data: Intent?)
	{
		super.onActivityResult(requestCode, resultCode, data)
		// Any RESULT_OK triggers a reload, whatever the request code, so read states coming back
		// from the detail screen are fetched from the server again.
		if (resultCode == Activity.RESULT_OK) loadData._reLoadData(true)
	}
}
