/*
 * Opens the web, sign, photo and video screens, mostly through next(), which waits for the calling
 * screen to start them and then starts them with that same intent. Web content is checked through
 * Robolectric's WebView shadow, by the last loaded url or the last data loaded with a base url,
 * and request bodies are read from the shared server. The video test registers media info and a
 * create listener on ShadowMediaPlayer before the materials screen starts, so the media player
 * created for the video can be checked for its source and state.
 */
package com.syrazo.nestle

import android.app.Activity
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.syrazo.nestle.entity.AgreementUpdateEntity
import com.syrazo.nestle.entity.RegisterInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.syrazo.nestle.ui.common.VideoActivity
import com.syrazo.nestle.ui.common.WebActivity
import com.syrazo.nestle.ui.common.WebInfoActivity
import com.syrazo.nestle.ui.common.WebSignActivity
import com.syrazo.nestle.ui.goods.MaterialActivity
import com.syrazo.nestle.ui.user.ProtocolActivity
import com.syrazo.nestle.ui.user.RegisterActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import shopserver.ShopServer
import shopserver.ShopServerRunner
import java.nio.file.Files

/** The web pages, the agreement e-sign, the photo view and the video, each opened as the screen that opens it does. */
@RunWith(ShopServerRunner::class)
class WebPagesTest {
    private val server = ShopServer.shared()

    /**
     * The WebView's shadow, which records what the page last loaded.
     */
    private fun web(a: Activity) = shadowOf(a.findViewById<WebView>(R.id.webView))
    private fun title(a: Activity) = a.text(R.id.tv_titleBar_title)

    @Before
    fun data() {
        server.use(Files.createTempDirectory("shop").toFile())
        // The stored user name is what the signing request sends back as userName.
        UserInfoManager.userName = "13800000000"
    }

    @Test
    fun theProtocolListOpensAnArticleByIdAndAnAgreementByItsContent() {
        // Id 1 has no content and is opened through getInfo by its id; id 0 carries its content
        // and is shown from it.
        server.put("mmtv2-misc/agreement/getList", ok("""[{"id":"1","title":"用户服务协议"},{"id":"0","title":"补充协议","content":"<p>补充条款</p>"}]"""))
        server.put("mmtv2-misc/agreement/getInfo", ok("""{"name":"用户服务协议","state":"2","url":"http://127.0.0.1/terms.html"}"""))
        val protocols = open(ProtocolActivity::class.java)
        val list = protocols.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until both rows exist and the second is laid out, so a click on either reaches its
        // item.
        settle("no agreements") { list.childCount == 2 && list.getChildAt(1).height > 0 }
        list.getChildAt(0).performClick()
        val article = next(protocols, WebActivity::class.java)
        assertEquals("用户服务协议", title(article))
        // Here the info answer gives a url, and the page loads that url.
        settle("article not loaded") { web(article).lastLoadedUrl == "http://127.0.0.1/terms.html" }
        // The first getInfo request names id 1, the tapped row's id.
        assertEquals("1", sent("mmtv2-misc/agreement/getInfo", 0).getString("id"))
        list.getChildAt(1).performClick()
        val content = next(protocols, WebActivity::class.java)
        assertEquals("补充协议", title(content))
        // Content is loaded through loadDataWithBaseURL, so its html is read from that record.
        assertTrue(web(content).lastLoadDataWithBaseURL.data.contains("<p>补充条款</p>"))
    }

    @Test
    fun anUntitledArticleShowsTheNameTheAnswerGives() {
        server.put("mmtv2-misc/agreement/getInfo", ok("""{"name":"跨境法规告知书","state":"1","content":"<p>告知</p>"}"""))
        // Started with "ASDA" set to article and an id but no title; the title comes from the
        // answer's name.
        val article = open(WebActivity::class.java, "ASDA" to "article", "EXTRA-ID" to "3")
        settle("article not loaded") { web(article).lastLoadDataWithBaseURL?.data?.contains("<p>告知</p>") == true }
        // An article shows the first title bar and hides the second.
        assertTrue(article.findViewById<View>(R.id.layout_title).isShown && !article.findViewById<View>(R.id.layout_title2).isShown)
        assertEquals("跨境法规告知书", title(article))
    }

    @Test
    fun aMessagePageShowsItsTitleAndContent() {
        server.put("mmtv2-misc/sysMessage/getInfo", ok("""{"title":"上新通知","content":"<p>新品到店</p>"}"""))
        val page = open(WebInfoActivity::class.java, "EXTRA-ID" to "m7")
        // The title comes from the answer, and the id m7 is what the request sends.
        settle("message not loaded") { title(page) == "上新通知" }
        assertTrue(web(page).lastLoadDataWithBaseURL.data.contains("<p>新品到店</p>"))
        assertEquals("m7", sent("mmtv2-misc/sysMessage/getInfo", 0).getString("id"))
    }

    @Test
    fun anUpdatedAgreementIsShownAndSigned() {
        server.put("mmtv2-misc/agreement/getInfo", ok("""{"name":"隐私政策","state":"1","content":"<p>新版隐私政策</p>"}"""))
        server.put("mmtv2-user/agreement/redoSignUpAgreement", ok("null"))
        // as the agreement-update dialog opens it: the reading time already reset
        val item = AgreementUpdateEntity("7", "", "1", "", "1", "1", "0", 0, "隐私政策")
        val sign = open(WebSignActivity::class.java, "SFSAFAFS" to item)
        settle("agreement not loaded") { web(sign).lastLoadDataWithBaseURL?.data?.contains("<p>新版隐私政策</p>") == true }
        val confirm = sign.findViewById<TextView>(R.id.tv_confirm)
        // The confirm button is enabled and laid out at once, with no reading time to wait out.
        assertTrue(confirm.isEnabled && confirm.height > 0)
        confirm.performClick()
        settle("not signed") { sign.isFinishing }
        val signed = sent("mmtv2-user/agreement/redoSignUpAgreement", 0)
        // The signing sends the agreement id in a one-element array and the stored user name; the
        // screen then finishes with RESULT_OK.
        assertEquals("[\"7\"]", signed.getJSONArray("agreementIds").toString())
        assertEquals("13800000000", signed.getString("userName"))
        assertEquals(Activity.RESULT_OK, shadowOf(sign).resultCode)
    }

    @Test
    fun theRegisterFormsDemoPhotoOpensInThePhotoView() {
        // A store registration with only a user name and shopRegType Shop.
        val info = Gson().fromJson("""{"userName":"13700000000","shopRegType":"Shop"}""", RegisterInfoEntity::class.java)
        // Extras: needRefreshData false, the registration under "SFSAFAFS" and the user name.
        val form = open(RegisterActivity::class.java, "needRefreshData" to false, "SFSAFAFS" to info, "userName" to "13700000000")
        val demo = form.findViewById<View>(R.id.iv_authDemo)
        assertTrue(demo.isShown && demo.height > 0)
        demo.performClick()
        val photo = next(form, PhotoViewActivity::class.java)
        val pager = photo.findViewById<ViewPager>(R.id.viewPager)
        // The demo opens as a single photo, laid out with a height.
        assertEquals(1, pager.adapter!!.count)
        assertTrue(pager.height > 0)
    }

    @Test
    fun aMaterialsVideoPlaysInTheVideoScreen() {
        // The video is served from the test server's own url.
        val url = "${server.url()}v/baby.mp4"
        server.put("mmtv2-misc/articleCategory/getMaterialCategoryList", ok("[]"))
        server.put("mmtv2-misc/article/getMaterialArticleList", ok("""{"pages":1,"total":1,"pageList":[{"id":"m1","articleTitle":"育儿视频",
            "fileType":"2","videoUrl":"$url","frontCoverImage":"","imageList":[],"retailGoodsId":"0","downloadTimes":0,"isShowQrCode":0}]}"""))
        val source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url))
        // A 60-second media info for that source lets the shadow player start on it rather than
        // fail to find it.
        ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo(60_000, 0))
        var media: ShadowMediaPlayer? = null
        // Keeps the shadow of the media player created for the video.
        ShadowMediaPlayer.setCreateListener { _, shadow -> media = shadow }
        val materials = open(MaterialActivity::class.java)
        // The first material row holds a nested list; its first child is the video's cover.
        val cover = { materials.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0)?.findViewById<RecyclerView>(R.id.recyclerView)?.getChildAt(0) }
        settle("no video material") { (cover()?.height ?: 0) > 0 }
        cover()!!.performClick()
        val video = next(materials, VideoActivity::class.java)
        // The video url reaches the video screen under "SFSAFAFS".
        assertEquals(url, video.intent.getStringExtra("SFSAFAFS"))
        assertTrue(video.findViewById<PlayerView>(R.id.videoView).player!!.playWhenReady)
        // Besides playWhenReady on the view's player, the shadow media player must reach STARTED
        // on the same source.
        settle("video not playing") { media?.state == ShadowMediaPlayer.State.STARTED }
        assertEquals(source, media!!.dataSource)
    }
}
