/*
 * Shows the task requirements of the first requirement group in a TaskInfoEntity as a list. Each
 * row has a name, an optional description and a nested row of images, and tapping an image opens
 * PhotoViewActivity. Data can arrive through setData before or after the view exists. setData
 * stores the entity and pushes it to the adapter when one exists, and onViewCreated builds the
 * adapter in initView and then replays any stored entity in initData. That order matters because
 * the adapter is null until initView runs.
 */
package com.syrazo.nestle.ui.task

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.TaskInfoEntity
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.Intents

class TaskInfoTaskFragment : BaseFragment() {

    private var data: TaskInfoEntity? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    private fun initData() {
        if (data != null) {
            // Only the first requirement group is shown. A null or empty requirements list gives
            // null here, and that null is passed on to the adapter.
            val requirements = data!!.requirements?.getOrNull(0)
            adapter?._setItemToUpdate(requirements?.theseRequirements)
        }
    }

    /**
     * Stays null until initView, so a setData call made before the view is created only stores the
     * entity.
     */
    private var adapter: _BaseRecyclerAdapter<TaskInfoEntity.TheseRequirement>? = null

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<TaskInfoEntity.TheseRequirement>(R.layout.item_list_task_image) {

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: TaskInfoEntity.TheseRequirement) {
                holder.getView<TextView>(R.id.tv_name).text = s.requirementName

                if (s.desc.isNullOrEmpty()) {
                    holder.getView<TextView>(R.id.tv_desc).visibility = View.GONE
                } else {
                    holder.getView<TextView>(R.id.tv_desc).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_desc).text = s.desc
                }

                // A new nested adapter is built over this requirement's imgs list on every bind,
                // so a recycled row never keeps the images of its previous item.
                holder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<String>(
                    R.layout.layout_upload_image, s.imgs
                ) {

                    override fun bindViewHolder(holder: _ViewHolder, position: Int, s2: String?) {
                        // The upload-image item layout is used in read-only form: its icon and
                        // upload text are hidden and only the loaded image is shown.
                        holder.getView<ImageView>(R.id.iv_icon).visibility = View.GONE
                        holder.getView<TextView>(R.id.tv_upload_text).visibility = View.GONE
                        holder.getView<ImageView>(R.id.iv_upload_image).visibility = View.VISIBLE
                        Glide.with(holder.getView<ImageView>(R.id.iv_upload_image))
                            .load(s2?.refererUrl())
                            .into(holder.getView<ImageView>(R.id.iv_upload_image))

                        val ivUploadImage = holder.getView<ImageView>(R.id.iv_upload_image)
                        // The click sends the requirement's whole image list and this image's
                        // index in it, both under fixed extra keys.
                        ivUploadImage.setOnClickListener {
                            Intents.internalStartActivity(
                                this@TaskInfoTaskFragment,
                                PhotoViewActivity::class.java, arrayOf(
                                    "SFSAFAFS" to s.imgs, "ASDFASDFASF" to position
                                )
                            )
                        }

                    }
                }
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        // requireView is safe to call only because initView runs from onViewCreated, after the
        // layout has been inflated.
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
    }

    /**
     * Can be called at any point in the fragment's life; the adapter is updated right away only if
     * the view has already been built.
     */
    fun setData(data: TaskInfoEntity) {
        this.data = data
        val requirements = data.requirements?.getOrNull(0)
        adapter?._setItemToUpdate(requirements?.theseRequirements)
    }

}
