/*
 * Handles the material-list answer for the goods detail screen. An empty or missing page turns the
 * material "more" label into a plain notice with no click handler and no icon. Otherwise the
 * screen's material adapter shows only the first entry.
 */
package com.syrazo.nestle.ui.goods

import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.MaterialListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.SimpleRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

class MaterialListListener(private val activity:GoodsDetailActivity) : SimpleRequestListener<MaterialListEntity>() {
	override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<MaterialListEntity>) {
		if(result.data.pageList.isNullOrEmpty()){
			activity.findViewById<TextView>(R.id.tv_materialMore).setOnClickListener(null)
			activity.findViewById<TextView>(R.id.tv_materialMore).setText("暂无素材")
			activity.findViewById<TextView>(R.id.tv_materialMore).setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
		}else{
			// listOfNotNull gives an empty list when that first entry is null.
			activity.materialAdapter._setItemToUpdate(listOfNotNull(result.data.pageList?.firstOrNull()))
		}
	}
}
