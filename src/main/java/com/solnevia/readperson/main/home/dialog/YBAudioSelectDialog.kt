/*
 * Shows a bottom sheet listing column units in a vertical list and reports which one the user
 * taps. The constructor inflates the layout, attaches it to the sheet and wires every view, so a
 * caller only sets complete and calls show. The row whose suId, as a string, equals suid is drawn
 * red. Tapping a row stores its suId as the new suid, refreshes the list, dismisses the sheet and
 * passes that unit to complete.
 */
package com.solnevia.readperson.main.home.dialog

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.main.home.model.YBModuleUnitInfoM
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton

/**
 * 专栏目录选择
 */
class YBAudioSelectDialog(
    val context: AppCompatActivity,
    val dataList: MutableList<YBModuleUnitInfoM.ColumnUnit>,
    var suid:String?) {
    private val pop = QMUIBottomSheet(context)
    /**
     * Receives the tapped unit after the sheet is dismissed; while it is null, a tap still updates
     * suid and closes the sheet.
     */
    var complete: ((YBModuleUnitInfoM.ColumnUnit?) -> Unit)? = null
    private val itemView = LayoutInflater.from(context).inflate(R.layout.dialog_audio_select, null)
    private lateinit var tvTitle: TextView
    private lateinit var tvSort: TextView
    private lateinit var btnSubmit: QMUIRoundButton
    private lateinit var ivClose: ImageView
    private lateinit var rcvWords: RecyclerView
    private lateinit var mAdapter: BaseQuickAdapter<YBModuleUnitInfoM.ColumnUnit, BaseViewHolder>

    /**
     * Runs after the property initializers above, so pop and itemView already exist when setupView
     * looks up views.
     */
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
        tvTitle = itemView.findViewById(R.id.tv_title)
        tvSort = itemView.findViewById(R.id.tv_sort)
        // The count comes from dataList at build time; for example, 12 units gives "专栏目录（12）".
        tvTitle.text = "专栏目录（${dataList.size}）"
        btnSubmit = itemView.findViewById(R.id.btn_submit)
        // Submit only dismisses and never calls complete; a selection is reported only through a
        // row tap.
        btnSubmit.setOnClickListener { pop.dismiss() }
        rcvWords = itemView.findViewById(R.id.rcv_words)
        rcvWords.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mAdapter = object : BaseQuickAdapter<YBModuleUnitInfoM.ColumnUnit, BaseViewHolder>(
            R.layout.item_audio_menu_selected,
            dataList
        ) {
            // A unitType of 1 shows "音频"; any other value, or a null item, shows "视频".
            override fun convert(helper: BaseViewHolder, item: YBModuleUnitInfoM.ColumnUnit?) {
                helper.setText(R.id.btn_type,
                    if (item?.unitType == 1) {
                        "音频"
                    }else{
                        "视频"
                    })
                    .setText(R.id.tv_title_selected, item?.title)
                    .setTextColor(
                        R.id.tv_title_selected,
                        if (item?.suId?.toString() == suid) {
                            // The comparison is by string, so when both suId and suid are null the
                            // row also counts as current and turns red.
                            ColorUtils.getColor(R.color.qmui_config_color_red)
                        } else {
                            ColorUtils.getColor(R.color.text_333)
                        }
                    )
            }
        }
        mAdapter.bindToRecyclerView(rcvWords)
        mAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                suid = dataList[position].suId?.toString()
                mAdapter.notifyDataSetChanged()
                pop.dismiss()
                // Runs after dismiss and reads the unit at the tapped position in dataList.
                complete?.invoke(dataList[position])
            }
    }

}
