package com.solnevia.readperson.main.mine.dialog

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.main.mine.model.YBAdCodeM
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

/**
 * Three-level region picker: level 1 rows are provinces, level 2 cities and level 3 districts,
 * each child linked by its parentId equal to the parent's code.
 */
class YBAdCodeSheet {
    private val activity: AppCompatActivity
    private val itemView: View
    private val dialog: QMUIBottomSheet

    private lateinit var rcvProvince:RecyclerView
    private lateinit var rcvCity:RecyclerView
    private lateinit var rcvDist:RecyclerView


    private var currentP:YBAdCodeM? = null
    private var currentC:YBAdCodeM? = null
    private var currentD:YBAdCodeM? = null

    private lateinit var pAdapter: BaseQuickAdapter<YBAdCodeM,BaseViewHolder>
    private lateinit var cAdapter: BaseQuickAdapter<YBAdCodeM,BaseViewHolder>
    private lateinit var dAdapter: BaseQuickAdapter<YBAdCodeM,BaseViewHolder>

    private lateinit var adCodes:List<YBAdCodeM>
    /**
     * The adapters hold these lists by reference, so they are cleared and refilled in place and
     * then notified, never reassigned.
     */
    private val pCodes = ArrayList<YBAdCodeM>()
    private val cCodes = ArrayList<YBAdCodeM>()
    private val dCodes = ArrayList<YBAdCodeM>()

    /**
     * Called with province, city and district after the sheet is dismissed.
     */
    var complete:((YBAdCodeM,YBAdCodeM,YBAdCodeM)->Unit)? = null

    constructor(activity: AppCompatActivity){
        this.activity = activity
        dialog = QMUIBottomSheet(activity)
        itemView = LayoutInflater.from(activity).inflate(R.layout.dialog_adcode, null)
        dialog.addContentView(itemView)
        setup()
    }

    fun show(){
        dialog.show()
    }

    fun dismiss(){
        dialog.dismiss()
    }


    private fun setup(){
        rcvProvince = itemView.findViewById(R.id.rcv_province)
        rcvCity = itemView.findViewById(R.id.rcv_city)
        rcvDist = itemView.findViewById(R.id.rcv_dist)
        //province
        adCodes = GsonUtils.fromJson(ConvertUtils.inputStream2String(activity.resources.openRawResource(R.raw.city),"utf8"), GsonUtils.getListType(
            YBAdCodeM::class.java))
        // The whole raw JSON list is parsed once per sheet and filtered by level.
        pCodes.addAll(adCodes.filter { it.level==1 })
        pAdapter = object : BaseQuickAdapter<YBAdCodeM,BaseViewHolder>(R.layout.item_adcode,pCodes){
            override fun convert(helper: BaseViewHolder, item: YBAdCodeM?) {
                helper.setText(R.id.tv_name,item?.name).setTextColor(R.id.tv_name, ColorUtils.getColor(
                    if (currentP?.id == item?.id) R.color.nav_blue else R.color.text_333))
            }
        }
        rcvProvince.addItemDecoration(HorizontalDividerItemDecoration.Builder(activity).size(1).colorResId(R.color.line).build())
        rcvProvince.layoutManager = LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false)
        pAdapter.bindToRecyclerView(rcvProvince)
        // cAdapter and dAdapter are assigned later in setup, but this listener only runs after a
        // tap, when setup has finished.
        pAdapter.setOnItemClickListener { adapter, view, position ->
            if (currentP?.id == pCodes[position].id){
                return@setOnItemClickListener
            }
            currentP = pCodes[position]
            // Changing province drops the old city and district, so both lower lists are emptied
            // before redrawing.
            cCodes.clear()
            // Child rows match on the parent's code, while highlighting and repeat-tap checks
            // compare id.
            cCodes.addAll(adCodes.filter { it.level == 2 && it.parentId== currentP?.code })
            currentC = null
            dCodes.clear()
            currentD = null
            pAdapter.notifyDataSetChanged()
            cAdapter.notifyDataSetChanged()
            dAdapter.notifyDataSetChanged()
        }

        //city
        cAdapter = object : BaseQuickAdapter<YBAdCodeM,BaseViewHolder>(R.layout.item_adcode,cCodes){
            override fun convert(helper: BaseViewHolder, item: YBAdCodeM?) {
                helper.setText(R.id.tv_name,item?.name).setTextColor(R.id.tv_name, ColorUtils.getColor(
                    if (currentC?.id == item?.id) R.color.nav_blue else R.color.text_333))
            }
        }
        rcvCity.addItemDecoration(HorizontalDividerItemDecoration.Builder(activity).size(1).colorResId(R.color.line).build())
        rcvCity.layoutManager = LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false)
        cAdapter.bindToRecyclerView(rcvCity)
        cAdapter.setOnItemClickListener { adapter, view, position ->
            if (currentC?.id == cCodes[position].id){
                return@setOnItemClickListener
            }
            currentC = cCodes[position]
            dCodes.clear()
            dCodes.addAll(adCodes.filter { it.level == 3 && it.parentId== currentC?.code })
            currentD = null
            cAdapter.notifyDataSetChanged()
            dAdapter.notifyDataSetChanged()
        }

        //dist
        dAdapter = object : BaseQuickAdapter<YBAdCodeM,BaseViewHolder>(R.layout.item_adcode,dCodes){
            override fun convert(helper: BaseViewHolder, item: YBAdCodeM?) {
                helper.setText(R.id.tv_name,item?.name).setTextColor(R.id.tv_name, ColorUtils.getColor(
                    if (currentD?.id == item?.id) R.color.nav_blue else R.color.text_333))
            }
        }
        rcvDist.addItemDecoration(HorizontalDividerItemDecoration.Builder(activity).size(1).colorResId(R.color.line).build())
        rcvDist.layoutManager = LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false)
        dAdapter.bindToRecyclerView(rcvDist)
        dAdapter.setOnItemClickListener { adapter, view, position ->
            // tapping the already selected district confirms it again
            if (currentD?.id == dCodes[position].id){
                dialog.dismiss()
                // currentP and currentC are non-null here because dCodes only gets rows after a
                // city tap set currentC, and cCodes only after a province tap set currentP.
                complete?.invoke(currentP!!, currentC!!, currentD!!)
                return@setOnItemClickListener
            }
            currentD = dCodes[position]
            dAdapter.notifyDataSetChanged()

            dialog.dismiss()
            complete?.invoke(currentP!!, currentC!!, currentD!!)
        }

    }
}
