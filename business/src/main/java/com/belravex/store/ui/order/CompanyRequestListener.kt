/*
 * Receives the shipping companies for ConfirmOrderActivity and writes the chosen provider back
 * into the activity. On a refresh request the user picks one from an alert list; otherwise the
 * first entry is taken without asking. Either path stores the provider code, shows its name in
 * tv_logistics, and calls calcPrice so the total follows the new provider.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.entity.order.CompanyEntity
import com.belravex.store.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

import org.jetbrains.anko.alert

class CompanyRequestListener(private val activity: ConfirmOrderActivity, context: Activity) : SimpleProgressRequestListener<List<CompanyEntity>>(context) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<List<CompanyEntity>>) {
        if (request.isRefresh) {
            activity.alert {
                items(result.data as List<CompanyEntity>) { _, it, _ ->
                    activity.shippingProviderCode = it.providerCode
                    activity.findViewById<TextView>(R.id.tv_logistics).text = it.providerName
                    activity.calcPrice()
                }
            }.show()
        } else {
            // An empty list leaves the current provider and price unchanged.
            val item = (result.data as List<CompanyEntity>).firstOrNull()
            if (item != null) {
                activity.shippingProviderCode = item.providerCode
                activity.findViewById<TextView>(R.id.tv_logistics).text = item.providerName
                activity.calcPrice()
            }
        }
    }
}
