/*
 * Shows a dialog with a three-column grid of six placeholder cells, exactly one of which is
 * highlighted at a time. The adapter styles each cell from currentIndex rather than from the list
 * items, so the selection lives only in that field. A tap updates the field and redraws the grid,
 * and an item decoration spaces the columns evenly.
 */
package com.solnevia.readperson.main.task.dialog

import android.graphics.Rect
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import org.jetbrains.anko.dip

class YBFreeGetDialog(private val activity: AppCompatActivity) {
    private val dialog: QMUIDialog = QMUIDialog.CustomDialogBuilder(activity)
            .setLayout(R.layout.dialog_free_get)
            .create()
    /**
     * Index of the highlighted cell, which starts at 0 so the first cell is selected when the
     * dialog opens.
     */
    private var currentIndex = 0
    /**
     * Six identical placeholders whose count alone matters, since convert never reads item.
     */
    private val mList: MutableList<Any> = mutableListOf(1, 1, 1, 1, 1, 1)
    private lateinit var mAdapter: BaseQuickAdapter<Any, BaseViewHolder>
    private lateinit var rcvList: RecyclerView

    init {
        initView()
    }

    private fun initView() {
        rcvList = dialog.findViewById(R.id.rcv_list)
        val layoutManager = StaggeredGridLayoutManager(3, RecyclerView.VERTICAL)
        layoutManager.isAutoMeasureEnabled = true
        rcvList.layoutManager = layoutManager
        mAdapter = object : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_dialog_fee_get, mList) {
            override fun convert(helper: BaseViewHolder, item: Any?) {
                // The selected cell gets red text, hides rl_normal and shows iv_get, while every
                // other cell gets grey text and the reverse visibility.
                helper.setTextColor(R.id.tv_name, ColorUtils.getColor(if (helper.adapterPosition == currentIndex) R.color.text_red else R.color.text_666))
                        .setVisible(R.id.rl_normal, helper.adapterPosition != currentIndex)
                        .setVisible(R.id.iv_get, helper.adapterPosition == currentIndex)
            }
        }
        mAdapter.bindToRecyclerView(rcvList)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            currentIndex = position
            // A full rebind is needed so the previously selected cell is also redrawn in its
            // normal state.
            adapter.notifyDataSetChanged()
        }
        // Spacing for the three-column grid
        rcvList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // The column is position modulo 3, so position 4 is column 1. Outer columns pad
                // 8dp toward the middle and the middle column pads 4dp each side, so both inner
                // gaps are 12dp. NO_POSITION (-1) matches no branch, so only the bottom offset
                // applies.
                when (parent.getChildAdapterPosition(view) % 3) {
                    0 -> {
                        outRect.right = activity.dip(8)
                    }
                    1 -> {
                        outRect.left = activity.dip(4)
                        outRect.right = activity.dip(4)
                    }
                    2 -> {
                        outRect.left = activity.dip(8)
                    }
                }
                outRect.bottom = activity.dip(8)
            }
        })
    }

    fun show() {
        dialog.show()
    }
}
