/*
 * Shows a tabbed list of training content. The activity first requests category entries, puts one
 * fixed entry in front of them, and only then builds the pager, so no tabs exist until that
 * request completes. Tab 0 shows ItemHomeFragment, which loads groups of training items and gives
 * each group row its own nested list. Every other tab shows an ItemFragment that loads a paged
 * message list filtered by that tab's code. Tapping an item opens WebArticleByIdActivity with the
 * item's id, and the search view opens TrainSearchActivity.
 */
package com.belravex.store.ui.goods

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseFragment
import com.belravex.store.entity.goods.TrainListEntity
import com.belravex.store.entity.user.DataEntity
import com.belravex.store.entity.user.MessageListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleRefreshRequestListener
import com.belravex.store.ui.common.WebArticleByIdActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_train_list.*
import kotlinx.android.synthetic.main.fragment_train.*
import org.jetbrains.anko.startActivity

/**
 * 培训列表
 */
class TrainListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train_list)
        initRequest()
    }

    /**
     * Holds the category request. It is lateinit and is assigned in initRequest, which onCreate
     * calls right after setting the layout.
     */
    private lateinit var tabData: LoadData<List<DataEntity>>

    private fun initRequest() {
        tabData = LoadData(Api.KeyToValue, this)
        // The pager is built only inside this completion callback, so the tabs depend on the
        // category request succeeding.
        tabData._setOnLoadingListener(object :
            LoadingHelper<List<DataEntity>>(layout_context, tabData) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<DataEntity>>) {
                // 获得培训key数据
                val list = ArrayList<DataEntity>()
                // This fixed entry takes index 0, so every server entry moves up one place. For
                // example, three server entries give four tabs, and server entry k shows at tab
                // k+1.
                list.add(0, DataEntity("精选", null, ""))
                list.addAll(1, result.data)
                initData(list)

            }


        })
        // Asks only for the entries whose parentCode is contentType.
        tabData._refreshData("parentCode" to "contentType")
    }


    private fun initData(list: List<DataEntity>) {

        // The search listener is registered here, after the categories arrive, so tapping search
        // before then does nothing.
        tv_search.setOnClickListener(this)
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(index: Int): Fragment {
                // Index 0 never reads the fixed entry's value. Every other index passes that
                // entry's value to the fragment as its category code.
                return if (index != 0) {
                    ItemFragment().apply { code = list[index].value }
                } else {
                    ItemHomeFragment()
                }
            }

            override fun getCount(): Int {
                // The count includes the fixed first entry, so it is one more than the number of
                // server entries.
                return list.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return list[position].name
            }
        }
        // The tab titles come from getPageTitle, which returns the name of each list entry.
        tabLayout.setupWithViewPager(viewPager)
    }

    /**
     * Clicks are sent by view id. Only the search view is handled.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_search -> {
                // 搜索
                startActivity<TrainSearchActivity>()
            }
        }
    }

    /**
     * 首页
     */
    class ItemHomeFragment : BaseFragment() {
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            // Both fragments inflate the same layout, which supplies smartRefreshLayout and
            // recyclerView.
            return inflater.inflate(R.layout.fragment_train, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // The request is started here, not in onCreate, because its listener uses
            // smartRefreshLayout, a view that exists only after onCreateView.
            initRequest()
        }

        private lateinit var loadData: LoadData<List<TrainListEntity>>

        private fun initRequest() {
            loadData = LoadData(Api.TrainList, this)
            loadData._setOnLoadingListener(object :
                SimpleRefreshRequestListener<List<TrainListEntity>>(
                    smartRefreshLayout,
                    loadData
                ) {
                // Each completion builds a new adapter from the full result, so a refresh replaces
                // the whole list instead of adding to it.
                override fun __onComplete(request: HttpRequest, result: IHttpResult<List<TrainListEntity>>) {
                    initView(result.data)
                }
            })
            loadData._refreshData()
        }

        private fun initView(data: List<TrainListEntity>) {
            adapter =
                object : _BaseRecyclerAdapter<TrainListEntity>(R.layout.item_list_train_category, data) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, x: TrainListEntity) {
                        holder.getView<TextView>(R.id.tv_title).apply {
                            text = x.name
                        }
                        // The more button opens TrainMoreActivity, passing the group's name as the
                        // title and its value as the id.
                        holder.getView<View>(R.id.iv_more).setOnClickListener {
                            requireActivity().startActivity<TrainMoreActivity>(
                                "android.intent.extra.TITLE" to x.name,
                                "EXTRA-ID" to x.value
                            )
                        }
                        // 内容
                        holder.getView<RecyclerView>(R.id.recyclerView).adapter =
                            object : _BaseRecyclerAdapter<TrainListEntity.X>(R.layout.item_list_train, x.list) {
                                // Each time a group row is bound, it gets a new inner adapter over
                                // that group's list.
                                override fun bindViewHolder(
                                    holder: _ViewHolder,
                                    position: Int,
                                    s: TrainListEntity.X
                                ) {
                                    holder.getView<TextView>(R.id.tv_title).apply {
                                        text = s.name
                                    }
                                    holder.getView<ImageView>(R.id.iv_image).apply {
                                        // The same default drawable is shown while loading, when
                                        // the load fails, and when the URL is null.
                                        Glide.with(this)
                                            .load(s.coverImageUrl)
                                            .apply(
                                                RequestOptions()
                                                    .error(R.drawable.ic_train_default)
                                                    .placeholder(R.drawable.ic_train_default)
                                                    .fallback(R.drawable.ic_train_default)
                                            )
                                            .into(this)
                                    }
                                    // Only the title opens the article, and the screen title
                                    // passed is the group's name, not the item's name.
                                    holder.getView<TextView>(R.id.tv_title).apply {
                                        setOnClickListener {
                                            requireActivity().startActivity<WebArticleByIdActivity>(
                                                "android.intent.extra.TITLE" to x.name,
                                                "data" to s.id
                                            )
                                        }
                                    }

                                }
                            }
                    }
                }
            // The outer adapter is set only after data arrives, so the list stays empty until the
            // first response.
            recyclerView.adapter = adapter
        }

        /**
         * This field is overwritten on every completion and is not read anywhere else.
         */
        private lateinit var adapter: _BaseRecyclerAdapter<TrainListEntity>
    }

    /**
     * Code查询列表
     */
    class ItemFragment : BaseFragment() {
        /**
         * The code is kept in the arguments bundle, and the setter creates the bundle if it is
         * missing, so the value survives when the fragment is recreated. The getter returns null
         * if no arguments were set.
         */
        var code: String?
            get() = arguments?.getString("code")
            set(value) {
                (arguments ?: Bundle().also { arguments = it }).putString("code", value)
            }
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_train, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // initView must run first because the list listener takes adapter, and reading that
            // lateinit field before it is assigned would throw.
            initView()
            initRequest()
        }

        private lateinit var loadData: LoadData<MessageListEntity>

        /**
         * Creates a new request and listener on every call. The listener fills the shared adapter
         * and drives the refresh layout.
         */
        fun initRequest() {
            loadData = LoadData(Api.MessageList, this)
            loadData._setOnLoadingListener(
                SimpleListRequestListener(
                    smartRefreshLayout,
                    loadData,
                    adapter
                )
            )
            // Fixes the type to 2 and filters by this fragment's code. A null code is passed to
            // the request as it is.
            loadData._refreshData("type" to "2", "categoryCode" to code)
        }

        private fun initView() {
            adapter =
                object : _BaseRecyclerAdapter<MessageListEntity.Item>(R.layout.item_list_train) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, x: MessageListEntity.Item) {
                        holder.getView<TextView>(R.id.tv_title).apply {
                            text = x.name
                        }
                        holder.getView<ImageView>(R.id.iv_image).apply {
                            Glide.with(this)
                                .load(x.coverImageUrl)
                                .apply(
                                    RequestOptions()
                                        .error(R.drawable.ic_train_default)
                                        .placeholder(R.drawable.ic_train_default)
                                        .fallback(R.drawable.ic_train_default)
                                )
                                .into(this)
                        }
                        // Here the whole row opens the article, unlike the home fragment, where
                        // only the title does.
                        holder.rootView.setOnClickListener {
                            requireActivity().startActivity<WebArticleByIdActivity>(
                                "android.intent.extra.TITLE" to x.name,
                                "data" to x.id
                            )
                        }
                    }

                    // This layout is shown when the list has no items.
                    override fun getEmptyLayoutResource(): Int {
                        return R.layout.layout_empty
                    }
                }
            recyclerView.adapter = adapter
        }

        /**
         * Assigned in initView and shared with the list listener, which fills it with loaded
         * items.
         */
        private lateinit var adapter: _BaseRecyclerAdapter<MessageListEntity.Item>
    }
}
