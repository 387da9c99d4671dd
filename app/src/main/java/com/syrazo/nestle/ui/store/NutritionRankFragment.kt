/*
 * Shows a learning ranking with two tabs. tv_1 shows rankingInCountry and tv_2 shows
 * rankingInServiceProvider, both taken from one Api.StudyRank response. The request is sent only
 * on the first show. On success, the response is kept in data and the selected tab is applied
 * again through onClick. Switching tabs just swaps the adapter's list from data without a new
 * request. The loading listener switches between the content and failure layouts. Rows show medal
 * images for the top three and numbers below that, and the rows sit in a HorizontalRecyclerView
 * tied to a header SwipeHorizontalScrollView.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.StudyRankEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.Command
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.OnRequestLoadingListener
import com.syrazo.nestle.network.RequestType
import com.syrazo.nestle.network.Result
import com.syrazo.nestle.widget.HorizontalRecyclerView
import com.syrazo.nestle.widget.SwipeHorizontalScrollView
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.dp

/**
 * 学习排行榜
 */
@Deprecated("未使用")
class NutritionRankFragment: BaseFragment() {

    /**
     * Latest successful response, shared by both tabs; set to null on failure, so a later tab
     * switch passes a null list.
     */
    internal var data: StudyRankEntity? = null
    internal lateinit var adapter: _BaseRecyclerAdapter<StudyRankEntity.Ranking>
    /**
     * Assigned in onViewCreated; onShowFragment reads it to start the first request.
     */
    private lateinit var loadData: LoadData<StudyRankEntity>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_nutrition_rank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<StudyRankEntity>(Api.StudyRank, this).also {
            it._setOnLoadingListener(object : OnRequestLoadingListener<StudyRankEntity> {

                override fun onRequestLoadingStart(command: Command<StudyRankEntity>, requestType: RequestType, vararg params: Any?) {
                    // A Loading-type command hides the content while it runs; other command types
                    // leave the content visible.
                    requireView().findViewById<View>(R.id.layout_context).visibility = if (command._type() == Command.Type.Loading) View.GONE else View.VISIBLE
                }

                override fun onRequestSuccess(requestType: RequestType, result: StudyRankEntity) {
                    data = result
                    // Reapplies whichever tab is selected by calling onClick with that tab's view;
                    // unless tv_2 is selected, tv_1 is used.
                    onClick(requireView().findViewById<View>(if (requireView().findViewById<View>(R.id.tv_2).isSelected) R.id.tv_2 else R.id.tv_1))
                }

                override fun onRequestFailure(requestType: RequestType, reason: LoadData.Reason) {
                    data = null
                    // Clears the rows; tv_empty is not changed here, only in onClick.
                    adapter._setItemToUpdate(null)
                }

                override fun onRequestLoadingEnd(command: Command<StudyRankEntity>, result: Result<*>) {
                    // The failure panel appears only when a command that is not Loading-type
                    // fails; the content appears only when such a command succeeds.
                    requireView().findViewById<View>(R.id.layout_context).visibility = if (command._type() != Command.Type.Loading && result.success) View.VISIBLE else View.GONE
                    requireView().findViewById<View>(R.id.layout_loadingFailure).visibility = if (command._type() == Command.Type.Loading || result.success) View.GONE else View.VISIBLE
                }
            })
        }
    }

    private fun initView() {
        // Both tabs route clicks to this fragment's onClick override.
        requireView().findViewById<_TextView>(R.id.tv_1).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_2).setOnClickListener(this)

        // tv_1 starts selected, so the first successful load fills the country ranking.
        requireView().findViewById<_TextView>(R.id.tv_1).isSelected = true
        adapter = object: _BaseRecyclerAdapter<StudyRankEntity.Ranking>(R.layout.item_list_nutrition_rank) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: StudyRankEntity.Ranking) {
                // Positions 0 to 2 show the rank_1 to rank_3 images; later positions show position
                // + 1, so position 3 shows "4". Each branch sets both views' visibility because
                // recycled holders keep the state of their previous row.
                when (position) {
                    0 -> {
                        holder.getView<TextView>(R.id.tv_index).visibility = View.GONE
                        holder.getView<ImageView>(R.id.iv_index).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_index).setImageResource(R.drawable.ic_rank_1)
                    }
                    1 -> {
                        holder.getView<TextView>(R.id.tv_index).visibility = View.GONE
                        holder.getView<ImageView>(R.id.iv_index).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_index).setImageResource(R.drawable.ic_rank_2)
                    }
                    2 -> {
                        holder.getView<TextView>(R.id.tv_index).visibility = View.GONE
                        holder.getView<ImageView>(R.id.iv_index).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_index).setImageResource(R.drawable.ic_rank_3)
                    }
                    else -> {
                        holder.getView<TextView>(R.id.tv_index).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_index).text = (position + 1).toString()
                        holder.getView<ImageView>(R.id.iv_index).visibility = View.GONE
                    }
                }
                holder.getView<TextView>(R.id.tv_account).text = s.accountName
                holder.getView<TextView>(R.id.tv_name).text = s.shopName
                holder.getView<TextView>(R.id.tv_date).text = s.learnTimeTotal + "min"
                // 首项加上边距, 末项加下边距
                val paddingTop = if (position == 0) 5.dp() else 0
                // itemCount is read from the adapter during binding, so the last row is judged
                // against the current list size.
                val paddingBotom = if (position == itemCount - 1) 5.dp() else 0
                // The cast requires layout_index's parent to be a LinearLayout; any other parent
                // throws ClassCastException. The index column gets these offsets as margins.
                holder.getView<FrameLayout>(R.id.layout_index).layoutParams = (holder.getView<FrameLayout>(R.id.layout_index).layoutParams as LinearLayout.LayoutParams).also {
                    it.topMargin = paddingTop
                    it.bottomMargin = paddingBotom
                }
                // The scrolling part gets the same offsets as padding, so it lines up with the
                // index column.
                holder.getView<SwipeHorizontalScrollView>(R.id.swipeHorizontalView).setPadding(0, paddingTop, 0, paddingBotom)
            }
        }
        requireView().findViewById<HorizontalRecyclerView>(R.id.recyclerView).apply {
            setAdapter(this@NutritionRankFragment.adapter)
            // Passes the header's SwipeHorizontalScrollView to the list, so the list can work
            // together with that header.
            bindHeadScrollView(requireView().findViewById<SwipeHorizontalScrollView>(R.id.swipeHorizontalView))
        }
    }

    /**
     * Loads only on the first show; later shows keep the current data and tab.
     */
    override fun onShowFragment(isFirst: Boolean) {
        if (isFirst) {
            loadData._refreshData()
        }
    }

    /**
     * Each tab branch marks itself selected and the other unselected, puts its list from data into
     * the adapter, and then shows tv_empty when the adapter reports no items.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_1 -> {
                requireView().findViewById<_TextView>(R.id.tv_1).isSelected = true
                requireView().findViewById<_TextView>(R.id.tv_2).isSelected = false
                adapter._setItemToUpdate(data?.rankingInCountry)
                if (adapter.itemCount == 0) {
                    requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
                }
            }
            R.id.tv_2 -> {
                requireView().findViewById<_TextView>(R.id.tv_1).isSelected = false
                requireView().findViewById<_TextView>(R.id.tv_2).isSelected = true
                adapter._setItemToUpdate(data?.rankingInServiceProvider)
                if (adapter.itemCount == 0) {
                    requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
                }
            }
        }
    }

}
