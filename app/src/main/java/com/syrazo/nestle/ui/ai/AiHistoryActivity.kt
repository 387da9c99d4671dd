/*
 * Shows a tabbed history of generated videos: a ViewPager with four pages, each an AiFragment
 * filtered by a status string, with a TabLayout bound to it. Each fragment inflates a refreshable
 * list. It builds its adapter before creating the LoadData request, because the list listener
 * needs that adapter. It fetches Api.DigitalHistory with its status only when onShowFragment
 * reports the first showing. Rows show a cover, video details, a status icon and any audit
 * rejection note. Tapping a cover opens VideoActivity, and the empty view's button opens
 * AiDigitalHumanActivity.
 */
package com.syrazo.nestle.ui.ai

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.DigitalVideoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.VideoActivity
import com.syrazo.nestle.widget.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp

class AiHistoryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_history)
        initView()
    }

    private fun initView() {
        // viewPager
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // FragmentPagerAdapter calls getItem only when a page's fragment does not already exist in
        // the FragmentManager, so each page's status is stored in the fragment arguments rather
        // than only in the object built here.
        val adapter = object : FragmentPagerAdapter(supportFragmentManager) {

            // Title order must match the position mapping in getItem: index 0 pairs with "ALL", 1
            // with "DONE", 2 with "PROCESSING" and 3 with "FAIL".
            val titles = mutableListOf("全部", "已生成", "生成中", "生成失败")

            // The page count comes from titles, so a new title also needs a new branch in getItem,
            // or that page gets a fragment whose videoStatus stays null.
            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titles[position]
            }

            override fun getItem(position: Int): Fragment {
                val fragment = AiFragment()
                when (position) {
                    0 -> fragment.videoStatus = "ALL"
                    1 -> fragment.videoStatus = "DONE"
                    2 -> fragment.videoStatus = "PROCESSING"
                    3 -> fragment.videoStatus = "FAIL"
                }
                return fragment
            }
        }
        viewPager.adapter = adapter

        // tabLayout
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        // Tab labels come from getPageTitle, and selecting a tab moves the pager to the matching
        // page.
        tabLayout.setupWithViewPager(viewPager)
    }

    class AiFragment : BaseFragment() {

        /**
         * Reads and writes the "videoStatus" entry of the arguments Bundle and creates the Bundle
         * on the first write, so the value is restored along with the fragment.
         */
        var videoStatus: String?
            get() = arguments?.getString("videoStatus")
            set(value) {
                (arguments ?: Bundle().also { arguments = it }).putString("videoStatus", value)
            }
        /**
         * Both lateinit fields are assigned in onViewCreated, adapter in initView and loadData in
         * initRequest; reading either before then throws.
         */
        private lateinit var loadData: LoadData<DigitalVideoEntity>
        private lateinit var adapter: _BaseRecyclerAdapter<DigitalVideoEntity.Item>

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_list_refresh, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // initView must run before initRequest, since initRequest hands the adapter to
            // SimpleListRequestListener; swapping the calls would read an uninitialized adapter.
            initView()
            initRequest()
        }

        private fun initRequest() {
            loadData = LoadData(Api.DigitalHistory, this)
            // The refresh layout, loadData and adapter are handed to the listener together, so
            // request results reach this page's list and its refresh control.
            val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            // 列表的加载网络请求
            loadData._setOnLoadingListener(SimpleListRequestListener(refreshLayout, loadData, adapter))
        }

        override fun onShowFragment(isFirst: Boolean) {
            // Later showings reuse the already loaded list; only the first one starts a request.
            if (isFirst) {
                // videoStatus is set by getItem and kept in the arguments, so a page restored
                // without getItem still has it.
                loadData._refreshData("videoStatus" to videoStatus)
            }
        }


        private fun initView() {

            // Each item uses item_list_ai_history, and an empty list is shown with
            // layout_empty_btn instead.
            adapter = object : _BaseRecyclerAdapter<DigitalVideoEntity.Item>(R.layout.item_list_ai_history) {
                override fun getEmptyLayoutResource(): Int {
                    return R.layout.layout_empty_btn
                }

                override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                    // The shared empty layout is restyled here in code, with text, a 12dp size, a
                    // gray color and an icon above the text, rather than in XML.
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = "暂无视频上传记录，点击 “创建数字人”上传视频， 即可快速生成助力门店营销的专属内容～"
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_name).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_name).setTextColor(this@AiFragment.resources.getColor(R.color.font_gray))
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty, 0, 0)

                    holder.getView<TextView>(com.melvozo.business.R.id.tv_confirm).text = "创建数字人"
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_confirm).setOnClickListener {
                        // Opens the creation screen with one extra whose value is 0.
                        Intents.internalStartActivity(this@AiFragment, AiDigitalHumanActivity::class.java, arrayOf("ASDFASDFASF" to 0))
                    }
                }

                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: DigitalVideoEntity.Item) {
                    val imageView = holder.getView<ImageView>(com.melvozo.business.R.id.iv_image)
                    // The cover URL passes through refererUrl before loading. CenterCrop runs
                    // before RoundedCorners, so the 8dp corners are cut on the cropped bitmap.
                    Glide.with(imageView)
                        .load(s.modelCoverUrl?.refererUrl())
                        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))))
                        .into(imageView)
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = s.modelName
                    // Duration, size and upload time are inserted as received, with no unit
                    // conversion or date formatting.
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_times).text = "视频时长：${s.videoSeconds}"
                    holder.getView<TextView>(R.id.tv_size).text = "视频大小：${s.videoSize}"
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_date).text = "上传时间：${s.createTime}"
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_user).text = s.createName

                    // WAIT, PROCESSING, DONE, FAIL,
                    when (s.videoStatus) {
                        "WAIT", "PROCESSING" -> {
                            // WAIT and PROCESSING share one icon, and each branch sets visibility
                            // explicitly because recycled holders keep whatever the previous row
                            // set.
                            holder.getView<ImageView>(com.melvozo.business.R.id.iv_status).visibility = View.VISIBLE
                            holder.getView<ImageView>(com.melvozo.business.R.id.iv_status).setImageResource(R.drawable.ic_ai_status_1)
                        }
                        "DONE" -> {
                            holder.getView<ImageView>(com.melvozo.business.R.id.iv_status).visibility = View.VISIBLE
                            holder.getView<ImageView>(com.melvozo.business.R.id.iv_status).setImageResource(R.drawable.ic_ai_status_2)
                        }
                        "FAIL" -> {
                            holder.getView<ImageView>(com.melvozo.business.R.id.iv_status).visibility = View.VISIBLE
                            holder.getView<ImageView>(com.melvozo.business.R.id.iv_status).setImageResource(R.drawable.ic_ai_status_3)
                        }
                        else -> {
                            // Any other or missing status hides the icon, so a reused row does not
                            // show a stale one.
                            holder.getView<ImageView>(com.melvozo.business.R.id.iv_status).visibility = View.GONE
                        }
                    }

                    // 审核状态是拒绝的话，就提示一下
                    if (s.auditStatus == "AUDIT_REJECT" && !s.auditRemark.isNullOrEmpty()) {
                        // The note appears only for AUDIT_REJECT rows that carry a non-empty
                        // remark; a rejection with a blank remark shows nothing.
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_error).visibility = View.VISIBLE
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_error).text = "不好意思，视频生成失败。原因是：${s.auditRemark}"
                    } else {
                        // This reset is needed for the same reason as the status icon: holders are
                        // reused across rows.
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_error).visibility = View.GONE
                    }

                    holder.getView<ImageView>(com.melvozo.business.R.id.iv_image).setOnClickListener {
                        // Without a video URL the click shows a toast and opens nothing.
                        if (s.videoUrl.isNullOrEmpty()) {
                            showToast("视频链接地址为空")
                            return@setOnClickListener
                        }
                        // Passes the row's videoUrl to VideoActivity as its only extra.
                        Intents.internalStartActivity(this@AiFragment, VideoActivity::class.java, arrayOf("SFSAFAFS" to s.videoUrl))
                    }
                }
            }
            // The adapter is attached only after it has been fully built, so the RecyclerView
            // never sees a half-configured adapter.
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }
    }
}
