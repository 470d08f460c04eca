/*
 * Shows a multi-select bottom sheet of word entries and returns the chosen ones. The selection is
 * held as a set of list positions, which row taps, the select-all toggle, row drawing and submit
 * all share. Every change to that set is followed by notifyDataSetChanged, because each row's icon
 * is derived from set membership when it is drawn. The select-all icon shows the selected state
 * when every position is in the set. Submit dismisses the sheet and, if any position is selected,
 * passes the matching entries in list order to complete.
 */
package com.solnevia.readperson.main.home.dialog

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.main.home.model.YBAudioClassM
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton

/**
 * 词语多选列表
 */
class YBWordsSelectDialog(val context: AppCompatActivity, val dataList: MutableList<YBAudioClassM.WordsLibrary>) {
    private val pop = QMUIBottomSheet(context)
    var complete: ((MutableList<YBAudioClassM.WordsLibrary>) -> Unit)? = null
    private val itemView = LayoutInflater.from(context).inflate(R.layout.dialog_words_select, null)
    private lateinit var ivClose: ImageView
    private lateinit var llTotal: LinearLayout
    private lateinit var ivTotal: ImageView
    private lateinit var btnSubmit: QMUIRoundButton
    private lateinit var rcvWords: RecyclerView
    private lateinit var mAdapter: BaseQuickAdapter<YBAudioClassM.WordsLibrary, BaseViewHolder>
    /**
     * Holds indexes into dataList rather than the entries, so these indexes stay meaningful only
     * while dataList keeps its order and size. Because it is a set, adding an index that is
     * already present has no effect.
     */
    private val indexSet = mutableSetOf<Int>()

    init {
        pop.addContentView(itemView)
        setupView()
    }

    fun show() {
        pop.show()
    }

    private fun setupView() {
        ivClose = itemView.findViewById(R.id.iv_close)
        ivClose.setOnClickListener { pop.dismiss() }
        llTotal = itemView.findViewById(R.id.ll_total)
        ivTotal = itemView.findViewById(R.id.iv_total)
        llTotal.setOnClickListener {
            // The size check stops an empty dataList from counting as fully selected. In that case
            // the tap goes to the else branch, which adds nothing.
            if (indexSet.size != 0 && indexSet.size == dataList.size) {
                indexSet.clear()
                ivTotal.setImageResource(R.drawable.icon_home_select)
                mAdapter.notifyDataSetChanged()
            } else {
                // Adds every index, and indexes already in the set are ignored. For example, with
                // 2 of 5 selected, this gives all 5.
                for (i in dataList.indices) {
                    indexSet.add(i)
                }
                ivTotal.setImageResource(R.drawable.icon_home_select2)
                mAdapter.notifyDataSetChanged()
            }
        }
        btnSubmit = itemView.findViewById(R.id.btn_submit)
        btnSubmit.setOnClickListener {
            // The sheet closes on every tap, but complete runs only when at least one index is
            // selected.
            pop.dismiss()
            if (indexSet.size != 0) {
                val selectList: MutableList<YBAudioClassM.WordsLibrary> = mutableListOf()
                // Sorting makes the result follow list order rather than tap order. For example,
                // tapping rows 3 then 0 yields entry 0 then entry 3.
                for (index in indexSet.sorted()) {
                    selectList.add(dataList[index])
                }
                complete?.invoke(selectList)
            }
        }
        rcvWords = itemView.findViewById(R.id.rcv_words)
        rcvWords.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mAdapter = object : BaseQuickAdapter<YBAudioClassM.WordsLibrary, BaseViewHolder>(R.layout.item_audio_selected, dataList) {
            override fun convert(helper: BaseViewHolder, item: YBAudioClassM.WordsLibrary?) {
                helper.setImageResource(
                    R.id.iv_status,
                    if (indexSet.contains(helper.adapterPosition)) {
                        R.drawable.icon_home_select2
                    } else {
                        R.drawable.icon_home_select
                    }
                )
                    .setText(R.id.tv_title_selected, item?.words)
            }
        }
        mAdapter.bindToRecyclerView(rcvWords)
        mAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                if (indexSet.contains(position)) {
                    indexSet.remove(position)
                } else {
                    indexSet.add(position)
                }
                LogUtils.e(indexSet)
                // Refreshes every row, because the icons are derived only from indexSet when rows
                // are drawn.
                mAdapter.notifyDataSetChanged()
                // Keeps the select-all icon in step with single taps. For example, deselecting one
                // row out of 5 makes the size 4, which shows the unselected icon.
                ivTotal.setImageResource(
                    if (indexSet.size == dataList.size) {
                        R.drawable.icon_home_select2
                    } else {
                        R.drawable.icon_home_select
                    }
                )
            }
    }
}
