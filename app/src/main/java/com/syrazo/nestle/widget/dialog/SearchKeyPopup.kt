/*
 * Shows a list of goods names matching a typed key inside an existing part of the activity's
 * layout rather than in a separate window. showListKey stores the key and starts the
 * Api.GoodsSearchForKey request. A non-empty result fills the adapter and makes layout_searchHint
 * visible, while an empty result hides it. Show, dismiss and isShowing all work only through that
 * layout's visibility, and tapping a row hands the item to the registered CallBack and hides the
 * list.
 */
package com.syrazo.nestle.widget.dialog

import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.GoodsKeyEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

class SearchKeyPopup(val curActivity:BaseActivity,
                     val source:String) {
    private var callback:CallBack?= null
    /**
     * The last key passed to showListKey; the adapter reads it to decide which characters to
     * highlight.
     */
    private var key:String = ""
    interface CallBack{
        fun click(value:GoodsKeyEntity)
    }

    fun setCallback(callBack: CallBack){
        callback = callBack
    }
    /**
     * The activity's layout must already contain view_space, recyclerViewKey and layout_searchHint
     * when this is constructed, because init looks them up at once.
     */
    init {
        initView()
        initRequest()
    }

    private lateinit var adapter: _BaseRecyclerAdapter<GoodsKeyEntity>

    private fun initView() {
        curActivity.findViewById<View>(R.id.view_space).setOnClickListener {
            this.dismiss()
        }
        adapter = object : _BaseRecyclerAdapter<GoodsKeyEntity>(R.layout.item_list_key_search){
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: GoodsKeyEntity) {
                if(key.isEmpty())
                    holder.getView<TextView>(R.id.tv_name).text = item.goodsName
                else {
                    val stringBuilder = StringBuilder()
                    // Highlighting works per character, not per substring: each character of the
                    // name that occurs anywhere in the trimmed key is bolded and coloured, so key
                    // "ab" on name "cab" marks a and b but not c.
                    val keyList = key.trim().toCharArray()
                    item.goodsName.toCharArray().forEach {
                        if (keyList.contains(it)) stringBuilder.append("<font color='#00B2F7' ><b>$it</b></font>")
                        else stringBuilder.append("$it")
                    }
                    holder.getView<TextView>(R.id.tv_name).text = Html.fromHtml(stringBuilder.toString())
                }
                // The divider is hidden only under the last row.
                if (position==itemCount-1){
                    holder.getView<View>(R.id.line).visibility = View.GONE
                }
                else holder.getView<View>(R.id.line).visibility = View.VISIBLE
                holder.rootView.setOnClickListener {
                    callback?.click(item)
                    dismiss()
                }
            }
        }
        curActivity.findViewById<RecyclerView>(R.id.recyclerViewKey).adapter = adapter
    }

    private lateinit var keyData: LoadData<List<GoodsKeyEntity>>
    private fun initRequest() {
        keyData = LoadData(Api.GoodsSearchForKey,curActivity)
        keyData._setOnLoadingListener(object : SimpleRequestListener<List<GoodsKeyEntity>>(){
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<GoodsKeyEntity>>) {
                // On a null or empty result the previous items are kept in the adapter and the
                // list is only hidden.
                if (result.data == null || (result.data as List<*>).isEmpty()){
                    if (isShowing())
                        dismiss()
                    return
                }
                adapter._setItemToUpdate(result.data as List<GoodsKeyEntity>)
                show()
            }
        })
    }

    fun showListKey(key:String,categoryId1:String? = null, categoryId2:String? = null , brandId:String? = null){
        this.key = key
        keyData._refreshDataWithQueue("key" to key,"categoryId1" to categoryId1,"categoryId2" to categoryId2,"brandId" to brandId,"source" to source)
    }

    fun show(){
        curActivity.findViewById<LinearLayout>(R.id.layout_searchHint).visibility = View.VISIBLE
    }

    fun isShowing():Boolean{
        return curActivity.findViewById<LinearLayout>(R.id.layout_searchHint).visibility == View.VISIBLE
    }
    fun dismiss(){
        curActivity.findViewById<LinearLayout>(R.id.layout_searchHint).visibility = View.GONE
    }

}
