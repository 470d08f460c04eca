/*
 * Shows a list of tracks in a bottom sheet and highlights the one at currentIndex. When the user
 * picks a track, the sheet reports that index through the complete callback. The constructor
 * builds the sheet and inflates its view, then wires all the widgets, so the instance is ready for
 * show as soon as it exists. Refresh and load-more gestures are handed to the caller through
 * refreshBlock and loadMoreBlock. The caller must load the data and stop the indicators. It can
 * then call reloadData to redraw the same dataList.
 */
package com.solnevia.readperson.main.listen.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ximalaya.ting.android.opensdk.model.track.Track

class YBTrackSelectDialog (
    val context: AppCompatActivity,
    private val dataList: List<Track>,
    private var currentIndex: Int = 0
) {

    private val itemView: View
    private val pop: QMUIBottomSheet
    private lateinit var rcvWords: RecyclerView
    private lateinit var mAdapter: BaseQuickAdapter<Track, BaseViewHolder>
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var tvTitle: TextView
    private lateinit var tvSort: TextView
    private lateinit var ivClose: ImageView
    private lateinit var btnSubmit: QMUIRoundButton
    /**
     * Receives the position of the picked track, called after the sheet has been dismissed.
     */
    var complete: ((Int) -> Unit)? = null
    /**
     * Gets the layout so the caller can end the refresh itself. If left null, the indicator is
     * never stopped here.
     */
    var refreshBlock: ((SmartRefreshLayout) -> Unit)? = null
    var loadMoreBlock: ((SmartRefreshLayout) -> Unit)? = null
    /**
     * The sheet and itemView must exist before setupView runs, because it looks up every widget
     * inside itemView.
     */
    init {
        pop = QMUIBottomSheet(context)
        itemView = LayoutInflater.from(context).inflate(R.layout.dialog_track_select, null)
        pop.addContentView(itemView)
        setupView()
    }

    /**
     * Redraws only while the sheet is visible. The adapter reads dataList directly, so whatever
     * the list holds when the sheet is next shown is drawn then.
     */
    fun reloadData() {
        if (pop.isShowing()) {
            mAdapter.notifyDataSetChanged()
        }
    }

    private fun setupView() {
        ivClose = itemView.findViewById(R.id.iv_close)
        ivClose.setOnClickListener {
            pop.dismiss()
        }

        tvTitle = itemView.findViewById(R.id.tv_title)
        tvSort = itemView.findViewById(R.id.tv_sort)

        tvTitle.text = ""

        refreshLayout = itemView.findViewById(R.id.refresh_layout)

        btnSubmit =itemView.findViewById(R.id.btn_submit)
        // Closes the sheet without calling complete, so no selection is reported.
        btnSubmit.setOnClickListener {
            pop.dismiss()
        }

        rcvWords = itemView.findViewById(R.id.rcv_words)
        rcvWords.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mAdapter = object: BaseQuickAdapter<Track, BaseViewHolder>(R.layout.item_book_list, dataList) {
            override fun convert(helper: BaseViewHolder, item: Track?) {
                // A row is highlighted with the blue colour and the icon_audio_2 icon only when
                // its adapter position equals currentIndex.
                helper.setText(R.id.tv_name, item?.trackTitle).setTextColor(R.id.tv_name,
                    ColorUtils.getColor(if (currentIndex == helper.adapterPosition) R.color.qmui_btn_blue_text else R.color.text_666))
                    .setImageResource(R.id.iv_status, if (currentIndex == helper.adapterPosition) R.drawable.icon_audio_2 else  R.drawable.icon_audio_3)
            }
        }
        mAdapter.bindToRecyclerView(rcvWords)

        // The new index is stored and the rows redrawn before dismissing, so the highlight is
        // correct if the sheet is shown again. Only after that is the caller told.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            currentIndex = position
            mAdapter.notifyDataSetChanged()
            pop.dismiss()
            complete?.invoke(position)
        }

        refreshLayout.setOnRefreshListener {
            refreshBlock?.invoke(it as SmartRefreshLayout)
        }
        refreshLayout.setOnLoadMoreListener {
            loadMoreBlock?.invoke(it as SmartRefreshLayout)
        }
    }

    fun show ()
    {
        pop.show()
    }

}
