/*
 * Shows a two-column grid of free-gift activities fetched from the activity list endpoint.
 * initView starts the request, wires the back button and title, builds a two-type adapter over
 * mList, and attaches it with a grid layout and a spacing decoration. requestForList refills mList
 * in place and then refreshes the adapter, which reads that same list. Tapping either button in a
 * cell opens YBFreeGetActivity with that activity's id.
 */
package com.solnevia.readperson.main.task

import android.graphics.Rect
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAdapterEntity
import com.solnevia.readperson.main.task.model.YBActivityListM
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.network.Network
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

import kotlinx.android.synthetic.main.activity_free_list.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class YBFreeListActivity : YBBaseActivity() {

    private lateinit var mAdapter: BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>
    /**
     * Backing list for mAdapter. It is refilled in place and never reassigned, so the adapter
     * always reads this instance.
     */
    private val mList: MutableList<YBHomeAdapterEntity> = mutableListOf()

    override fun getLayoutId(): Int {
        return R.layout.activity_free_list
    }

    override fun initView() {
        super.initView()
        requestForList()
        iv_nav_back.setOnClickListener { finish() }
        tv_nav_title.text = "商品免费带回家"

        // Type 0 marks started activities and type 1 marks unstarted ones. Both use the same cell
        // layout and differ only in which button is visible.
        mAdapter = object : BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(mList) {
            init {
                addItemType(0, R.layout.item_free_list)
                addItemType(1, R.layout.item_free_list)
            }

            override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
                // setGone(id, visible) shows the view when true and sets it GONE when false, so
                // type 0 shows btn_click and type 1 shows btn_click_unStart. A null item matches
                // neither branch.
                when (item?.type) {
                    0 -> {
                        helper.setGone(R.id.btn_click_unStart, false).setGone(R.id.btn_click, true)
                    }
                    1 -> {
                        helper.setGone(R.id.btn_click_unStart, true).setGone(R.id.btn_click, false)
                    }
                }
                // If data is not an Activity, the cast gives null, and the count, title and image
                // then receive null values.
                val activity = item?.data as? YBActivityListM.Activity
                helper.addOnClickListener(R.id.btn_click, R.id.btn_click_unStart)
                        .setText(R.id.btn_send_count, "已送出${activity?.sendObject}件")
                        .setText(R.id.tv_age_gender_project_name, activity?.title)
                helper.getView<ImageView>(R.id.iv_item_home_list_image)?.loadImageUrl(Api.imageUrl(activity?.commodity?.icon2))
            }

        }
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.btn_click, R.id.btn_click_unStart -> {
                    // The position indexes mList directly, since the adapter is built on mList
                    // with no header. Both buttons open the same screen with the activity id.
                    startActivity<YBFreeGetActivity>("ID" to (mList[position].data as? YBActivityListM.Activity)?.id?.toString())
                }
            }
        }


        rcv_list.layoutManager = GridLayoutManager(this, 2)
        mAdapter.bindToRecyclerView(rcv_list)
        // Two-column grid: outer edges get the wider margin
        rcv_list.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Even positions form the left column and odd positions the right. For example,
                // position 3 gives 3 % 2 = 1, so it gets 5dp on the left and 10dp on the right.
                // The inner sides add up to 10dp, matching the outer edges. A detached view
                // reports -1, whose remainder of -1 matches neither branch, so it gets only the
                // bottom offset.
                when (parent.getChildAdapterPosition(view) % 2) {
                    0 -> {
                        outRect.left = dip(10)
                        outRect.right = dip(5)
                    }
                    1 -> {
                        outRect.left = dip(5)
                        outRect.right = dip(10)
                    }
                }
                outRect.bottom = dip(10)
            }
        })

    }

    private fun requestForList() {
        showLoading()
        Network.get(Api.getActivityList, null, YBActivityListM::class.java)
                .bindToLifecycle(this)
                .subscribe({
                    dismissLoading()
                    // Clearing first makes each response replace the list rather than add to it.
                    // Started activities go in before unstarted ones, so they fill the top of the
                    // grid. A null checkResult or null list adds nothing.
                    mList.clear()
                    it.checkResult?.resultObject?.activityList?.forEach { activity ->
                        mList.add(YBHomeAdapterEntity(0, activity))
                    }
                    it.checkResult?.resultObject?.unStartactivityList?.forEach { activity ->
                        mList.add(YBHomeAdapterEntity(1, activity))
                    }
                    // A full refresh is used because the whole contents of the list were replaced.
                    mAdapter.notifyDataSetChanged()
                }, {
                    // The loading indicator is dismissed on both the success and failure paths.
                    dismissLoading()
                    showError(it.localizedMessage)
                })
    }
}
