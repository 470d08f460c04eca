/*
 * Shows a bottom sheet where the user picks one grade from the list passed in and hands the choice
 * back through a callback when they submit. The constructor inflates the layout, attaches it to
 * the sheet and wires three RecyclerViews in setupView. The caller then sets the callback and
 * calls show. The selection lives in the isSelected flags of the caller's own grade objects. Those
 * flags are changed in place, so the caller's list reflects the choice after each tap.
 */
package com.solnevia.readperson.main.tab_fragment.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.main.tab_fragment.model.YBDownloadGradeM
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton

class YBExchangeGradeSelectDialog(val context: AppCompatActivity, private val gradeList: List<YBDownloadGradeM>) {

    private val bottomSheet = QMUIBottomSheet(context)
    private val contentView: View

    init {
        // Inflated without a parent; the bottom sheet becomes its parent through addContentView.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_exchange_grade_select, null)

        bottomSheet.addContentView(contentView)
        setupView()
    }

    /**
     * Declared after init but read only inside the submit click listener, so setting it after
     * construction still works. A null callback means submit only dismisses the sheet.
     */
    private var complete: ((YBDownloadGradeM?) -> Unit)? = null

    /**
     * Returns this so the calls can be chained, as in YBExchangeGradeSelectDialog(activity,
     * list).setCallback { }.show().
     */
    fun setCallback(complete: ((YBDownloadGradeM?) -> Unit)?): YBExchangeGradeSelectDialog {
        this.complete = complete
        return this
    }


    private lateinit var ivClose: ImageView
    private lateinit var btnSubmit: QMUIRoundButton

    private lateinit var rcvTypes: RecyclerView
    private lateinit var rcvGrade: RecyclerView
    private lateinit var rcvSemester: RecyclerView


    private lateinit var mTypeAdapter: BaseQuickAdapter<Any, BaseViewHolder>
    private lateinit var mGradeAdapter: BaseQuickAdapter<YBDownloadGradeM, BaseViewHolder>
    private lateinit var mSemesterAdapter: BaseQuickAdapter<Any, BaseViewHolder>


    private fun setupView() {
        contentView.findViewById<ImageView>(R.id.iv_close).also {
            ivClose = it
            it.setOnClickListener {
                bottomSheet.dismiss()
            }
        }
        contentView.findViewById<QMUIRoundButton>(R.id.btn_submit).also {
            btnSubmit = it
            it.setOnClickListener {
                bottomSheet.dismiss()
                // Passes the first grade whose isSelected is true, or null if none is set. That
                // happens when the list arrived with nothing preselected and the user never tapped
                // a grade.
                complete?.invoke(gradeList.find { it.isSelected })
            }
        }
        mTypeAdapter = object : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_exchange_title, emptyList()) {
            override fun convert(helper: BaseViewHolder, item: Any?) {
                // Only the item at position 1 shows the line and the darker title colour. The
                // adapter starts with an empty list, so nothing is bound until data is given to
                // it.
                helper.setVisible(R.id.line, helper.adapterPosition == 1)
                        .setTextColor(R.id.tv_title, ColorUtils.getColor(if (helper.adapterPosition == 1) R.color.text_333 else R.color.text_666))
            }
        }.also {
            rcvTypes = contentView.findViewById(R.id.rcv_types)
            rcvTypes.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            it.bindToRecyclerView(rcvTypes)
        }
        mGradeAdapter = object : BaseQuickAdapter<YBDownloadGradeM, BaseViewHolder>(R.layout.item_grade_select, gradeList) {
            override fun convert(helper: BaseViewHolder, item: YBDownloadGradeM?) {
                // Background and text colour both follow isSelected, and a null item counts as
                // unselected.
                helper.setBackgroundRes(R.id.tv_name, if (item?.isSelected ?: false) R.drawable.shape_exchange_grade_select else R.drawable.shape_exchange_grade)
                        .setTextColor(R.id.tv_name, ColorUtils.getColor(if (item?.isSelected ?: false) R.color.white else R.color.text_333))
                        .setText(R.id.tv_name, item?.gradeName)
            }
        }.also {
            rcvGrade = contentView.findViewById(R.id.rcv_grade)
            // Three columns, so seven grades lay out in rows of 3, 3 and 1.
            val manager = GridLayoutManager(context, 3)
            manager.isAutoMeasureEnabled = false
            rcvGrade.layoutManager = manager
            it.bindToRecyclerView(rcvGrade)
            it.setOnItemClickListener { adapter, view, position ->
                if (gradeList[position].isSelected) return@setOnItemClickListener
                // Clears every flag before setting the tapped one, which keeps at most one grade
                // selected. The whole list is then rebound because the position of the previous
                // selection is not tracked.
                gradeList.forEach { it.isSelected = false }
                gradeList[position].isSelected = true
                mGradeAdapter.notifyDataSetChanged()
            }
        }
        // Two items whose values are ignored. Both get the same label, and position 0 is always
        // drawn as selected. No click listener is attached, so that highlight never moves.
        mSemesterAdapter = object : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_grade_select, listOf(1, 1)) {
            override fun convert(helper: BaseViewHolder, item: Any?) {
                helper.setBackgroundRes(R.id.tv_name, if (helper.adapterPosition == 0) R.drawable.shape_exchange_grade_select else R.drawable.shape_exchange_grade)
                        .setTextColor(R.id.tv_name, ColorUtils.getColor(if (helper.adapterPosition == 0) R.color.white else R.color.text_333))
                        .setText(R.id.tv_name, "上学期")
            }
        }.also {
            rcvSemester = contentView.findViewById(R.id.rcv_semester)
            val manager = GridLayoutManager(context, 3)
            manager.isAutoMeasureEnabled = false
            rcvSemester.layoutManager = manager
            it.bindToRecyclerView(rcvSemester)
        }


    }

    fun show() {
        bottomSheet.show()
    }
}
