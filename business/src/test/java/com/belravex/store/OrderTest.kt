package com.belravex.store

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.belravex.store.ui.order.OrderAfterSaleRequestActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import shopserver.ShopServerRunner

/** B6: orders and after-sale. */
@RunWith(ShopServerRunner::class)
class OrderTest {

    @Before
    fun signedIn() = user("2")

    /** An after-sale request: the contact is required, and each goods row sends its count, cause and remark. */
    @Test
    fun afterSaleRequestSendsTheRemarkOfItsGoodsRow() {
        fun goods(code: String, name: String) = """{"goodsCode":"$code","goodsCodeSale":"G$code","goodsNameSale":"$name","isMilk":false,"maxApplyCount":2,"spec":"900g","thumbImgUrl":""}"""
        answer("mmtv2-order/order/d2bOrderRefund/aftersalerelist", """{"orderSn":"SN1","orderStatus":"1","goodsList":[${goods("S1", "Milk Powder")},${goods("S2", "Baby Soap")}]}""")
        answer("mmtv2-order/order/d2bOrderRefund/createMaker", "null")
        val request = open(OrderAfterSaleRequestActivity::class, Intent().putExtra("EXTRA-ID", "SN1").putExtra("123123", "1"))
        await { request.texts().contains("Baby Soap") }
        request.tap(R.id.tv_titleBar_right)
        assertEquals("请输入联系人", toast())
        request.type(R.id.edit_name, "Kim")
        request.type(R.id.edit_phone, "010")
        val row = request.activity.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(1)
        fun tap(id: Int) = row.findViewById<View>(id).also { assertTrue(it.isShown && it.height > 0) }.performClick()
        tap(R.id.iv_add)
        tap(R.id.tv_cause)
        request.tap("客户要求取消")
        row.findViewById<EditText>(R.id.edit_cause).setText("box dented")
        request.tap(R.id.tv_titleBar_right)
        val body = sent("mmtv2-order/order/d2bOrderRefund/createMaker")
        assertEquals("SN1 Kim 1", body.getString("orderSubNo") + " " + body.getString("retNextWorkContactsName") + " " + body.getString("retType"))
        val sentGoods = body.getJSONArray("retNextDetailDTOList")
        assertEquals(1, sentGoods.length())
        val one = sentGoods.getJSONObject(0)
        assertEquals("S2 1 客户要求取消 box dented", "${one.getString("specCode")} ${one.getInt("wrongNum")} ${one.getString("refundReason")} ${one.getString("refundRemark")}")
        awaitToast("ok-createMaker")
    }
}
