/*
 * Checks the store help questionnaire and the baby check screen, with reset() before each test and
 * answers put under the help path. The questionnaire test answers two questions, sends them and
 * follows the started result screen; the baby check test picks a birthday and submits without a
 * height.
 */
package com.syrazo.nestle

import android.view.View
import com.syrazo.nestle.ui.store.BabyCheckActivity
import com.syrazo.nestle.ui.store.StoreHelpDetailActivity
import com.syrazo.nestle.ui.store.StoreHelpResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import shopserver.ShopServerRunner
import java.time.LocalDate

/** Store help, a screen nothing starts: its questionnaire and its baby check. */
@RunWith(ShopServerRunner::class)
class StoreHelpTest {
    private val help = "mmtv2-misc/shop/doctor/help"

    @Before
    fun data() = reset()

    @Test
    fun theQuestionnaireIsSentOnceEveryQuestionIsAnswered() {
        // Two questions of two options each; the options' ids are what the submit sends back.
        answer("$help/list", """[{"problemName":"Q1 货架摆放","detailsList":[{"id":"d11","doctorHelpId":"h1","fraction":"5","optionAnswer":"整齐"},
            {"id":"d12","doctorHelpId":"h1","fraction":"1","optionAnswer":"杂乱"}]},
            {"problemName":"灯光是否明亮","detailsList":[{"id":"d21","doctorHelpId":"h2","fraction":"4","optionAnswer":"明亮"},
            {"id":"d22","doctorHelpId":"h2","fraction":"2","optionAnswer":"昏暗"}]}]""")
        // Here the data itself holds a code and a message, and the result screen shows both.
        answer("$help/submit", """{"code":"92","message":"门店陈列优秀","data":"A"}""")
        val screen = open(StoreHelpDetailActivity::class.java)
        tap(screen, "整齐")
        // With one of two questions answered the confirm button stays disabled.
        assertFalse(screen.findViewById<View>(R.id.tv_confirm).isEnabled)
        tap(screen, "明亮")
        screen.tap(R.id.tv_confirm)
        settle("answers not submitted") { count("$help/submit") == 1 }
        val picked = sent("$help/submit").getJSONArray("detailsList")
        // The first option of each question was tapped, so ids d11 and d21 are sent in question
        // order.
        assertEquals(listOf("d11", "d21"), (0 until picked.length()).map { picked.getJSONObject(it).getString("id") })
        assertEquals("92 | 门店陈列优秀 | 确定", texts(next(screen, StoreHelpResultActivity::class.java)))
    }

    @Test
    fun theBirthdayPickerGivesTodayOnSubmit() {
        val screen = open(BabyCheckActivity::class.java)
        screen.tap(R.id.tv_birthday)
        // Submitting the picker unchanged gives today's date, in the same text form as LocalDate's
        // ISO string.
        tap(dialog().findViewById<View>(R.id.tv_submit))
        assertEquals(LocalDate.now().toString(), screen.text(R.id.tv_birthday))
        screen.tap(R.id.tv_confirm)
        // A birthday without a height is refused with a toast.
        assertEquals("请输入宝宝身高", toast())
    }
}
