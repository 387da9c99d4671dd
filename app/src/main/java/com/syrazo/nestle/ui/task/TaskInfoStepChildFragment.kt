/*
 * Shows one requirement of a task: a status banner chosen from the requirement's audit status, and
 * a list of its sub-requirements, each with its own list of images. setData picks the requirement
 * by index from the task entity. onViewCreated then runs initView once, which styles the banner
 * and fills the adapters from that requirement. Tapping an image opens PhotoViewActivity on that
 * sub-requirement's images, and the close icon hides the banner.
 */
package com.syrazo.nestle.ui.task

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.TaskInfoEntity
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.getItemOrNull

class TaskInfoStepChildFragment : BaseFragment() {

    /**
     * Whole task entity, stored next to the chosen requirement; initView reads only item.
     */
    private var data: TaskInfoEntity? = null
    /**
     * Requirement this page shows; it is null when data or its requirements list is null, and then
     * the banner is hidden and the list is empty.
     */
    private var item: TaskInfoEntity.Requirement? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_task_info_step, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Must be called before the view is created, because initView reads item only once; index is
     * the position in data.requirements, so index 2 picks the third requirement.
     */
    fun setData(index: Int, data: TaskInfoEntity?) {
        this.data = data
        this.item = data?.requirements?.getItemOrNull(index)
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        // One background shared by every status branch; each branch only sets its fill color, and
        // the corner radius stays at 10 dp.
        val drawable = GradientDrawable().apply {
            cornerRadius = 10.dp.toFloat()
        }

        // The plain and UPLOAD_IMG_ forms of each audit result give the same banner; a null status
        // or any value not listed hides the banner.
        when (item?.applicationAuditStatus ?: "") {
            "AUDIT_PASS", "UPLOAD_IMG_AUDIT_PASS" -> {
                requireView().findViewById<LinearLayout>(R.id.layout_status).visibility = View.VISIBLE
                drawable.setColor(Color.parseColor("#E6FAEA"))
                requireView().findViewById<LinearLayout>(R.id.layout_status).background = drawable
                requireView().findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_sign_warn_green)
                requireView().findViewById<TextView>(R.id.tv_message).setTextColor(Color.parseColor("#32D651"))
                requireView().findViewById<TextView>(R.id.tv_message).text = "审核已通过"
                requireView().findViewById<ImageView>(R.id.iv_close).setImageResource(R.drawable.ic_sign_close_green)
            }
            "AUDIT_WAIT", "UPLOAD_IMG_AUDIT_WAIT" -> {
                requireView().findViewById<LinearLayout>(R.id.layout_status).visibility = View.VISIBLE
                drawable.setColor(Color.parseColor("#FFEFE5"))
                requireView().findViewById<LinearLayout>(R.id.layout_status).background = drawable
                requireView().findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_sign_warn_yellow)
                requireView().findViewById<TextView>(R.id.tv_message).setTextColor(Color.parseColor("#FF6000"))
                requireView().findViewById<TextView>(R.id.tv_message).text = "请耐心等待审核"
                requireView().findViewById<ImageView>(R.id.iv_close).setImageResource(R.drawable.ic_sign_close_yellow)
            }
            "AUDIT_REJECT", "UPLOAD_IMG_AUDIT_REJECT" -> {
                requireView().findViewById<LinearLayout>(R.id.layout_status).visibility = View.VISIBLE
                drawable.setColor(Color.parseColor("#FFE7E6"))
                requireView().findViewById<LinearLayout>(R.id.layout_status).background = drawable
                requireView().findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_sign_warn_red)
                requireView().findViewById<TextView>(R.id.tv_message).setTextColor(resources.getColor(R.color.font_red))
                // The reject text ends with item.auditRemark, placed after the colon.
                requireView().findViewById<TextView>(R.id.tv_message).text = "打卡已驳回，驳回的原因是:${item?.auditRemark}"
                requireView().findViewById<ImageView>(R.id.iv_close).setImageResource(R.drawable.ic_sign_close_red)
            }
            else -> {
                requireView().findViewById<LinearLayout>(R.id.layout_status).visibility = View.GONE
            }
        }

        // Outer list with one row per sub-requirement; when it is given no items, it shows
        // layout_empty with the no-details text.
        val adapter = object : _BaseRecyclerAdapter<TaskInfoEntity.TheseRequirement>(R.layout.item_list_task_upload2) {

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_name).text = "暂无明细哦~"
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            // Rows are reused, so the description is set back to visible when desc has text and
            // hidden when desc is null or empty, rather than left blank.
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: TaskInfoEntity.TheseRequirement) {
                holder.getView<TextView>(R.id.tv_name).text = s.requirementName
                if (s.desc.isNullOrEmpty()) {
                    holder.getView<TextView>(R.id.tv_desc).visibility = View.GONE
                } else {
                    holder.getView<TextView>(R.id.tv_desc).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_desc).text = s.desc
                }
                // Each bind builds a new nested image adapter for that row; a null imgs list is
                // treated as an empty one.
                holder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<String>(R.layout.layout_upload_image_pre, s.imgs
                        ?: arrayListOf()) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, url: String?) {
                        val imageView = holder.getView<ImageView>(R.id.iv_image)
                        // Each URL goes through refererUrl before loading, and a null URL loads
                        // null; the image is center-cropped first and then rounded with a 6 dp
                        // radius.
                        Glide.with(imageView).load(url?.let { refererUrl(it) })
                            .apply(RequestOptions.bitmapTransform(MultiTransformation<Bitmap>(CenterCrop(), RoundedCorners(6.dp))))
                            .into(imageView)
                        // The shared preview layout has a remove control, which is hidden here
                        // because images are only shown.
                        holder.getView<View>(R.id.tv_remove).visibility = View.GONE
                        // Passes the full image list of this sub-requirement plus the tapped
                        // index, so tapping the second of three images sends the list and 1.
                        holder.rootView.setOnClickListener {
                            Intents.internalStartActivity(
                                this@TaskInfoStepChildFragment,
                                PhotoViewActivity::class.java,
                                arrayOf<Pair<String, Any?>>("SFSAFAFS" to s.imgs, "ASDFASDFASF" to position)
                            )
                        }
                    }
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The requirement list is shown only when the first requirement has images
        adapter._setItemToUpdate(item?.theseRequirements.run {
            // For example, three sub-requirements whose first has null imgs give an empty list,
            // and the empty layout shows; a null item also gives an empty list.
            if (this?.firstOrNull()?.imgs.isNullOrEmpty()) arrayListOf() else item?.theseRequirements
        })
    }

    /**
     * Hides only the banner, and it stays hidden until the view is built again.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.iv_close) {
            requireView().findViewById<LinearLayout>(R.id.layout_status).visibility = View.GONE
        }
    }
}
