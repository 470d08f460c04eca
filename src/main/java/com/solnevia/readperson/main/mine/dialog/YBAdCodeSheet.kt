/*
 * A bottom sheet with three lists lets the user pick a province, then a city, then a district,
 * from records parsed once out of a raw JSON resource. The constructor inflates the layout into a
 * QMUIBottomSheet and runs setup, which loads every record into adCodes and fills the province
 * list with the level 1 rows. A province tap fills the city list with level 2 rows whose parentId
 * equals that province's code, and a city tap does the same for level 3 districts. The current*
 * fields hold the picks and decide which row each adapter highlights. A district tap closes the
 * sheet and passes all three picks to complete.
 */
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

class YBAdCodeSheet {
    private val activity: AppCompatActivity
    private val itemView: View
    private val dialog: QMUIBottomSheet

    private lateinit var rcvProvince:RecyclerView
    private lateinit var rcvCity:RecyclerView
    private lateinit var rcvDist:RecyclerView


    /**
     * A null value means nothing is chosen at that level. The adapters compare rows with these by
     * id to choose the highlight color.
     */
    private var currentProvince:YBAdCodeM? = null
    private var currentCity:YBAdCodeM? = null
    private var currentDistrict:YBAdCodeM? = null

    private lateinit var provinceAdapter: BaseQuickAdapter<YBAdCodeM,BaseViewHolder>
    private lateinit var cityAdapter: BaseQuickAdapter<YBAdCodeM,BaseViewHolder>
    private lateinit var districtAdapter: BaseQuickAdapter<YBAdCodeM,BaseViewHolder>

    /**
     * Holds every record of every level. Each province or city tap filters this list again instead
     * of keeping a tree.
     */
    private lateinit var adCodes:List<YBAdCodeM>
    private val provinceCodes = ArrayList<YBAdCodeM>()
    private val cityCodes = ArrayList<YBAdCodeM>()
    private val districtCodes = ArrayList<YBAdCodeM>()

    /**
     * Called only from a district tap, with province, city and district in that order. If it is
     * null, the tap just closes the sheet.
     */
    var complete:((YBAdCodeM,YBAdCodeM,YBAdCodeM)->Unit)? = null

    /**
     * Because setup runs here, the raw resource is read and parsed on the calling thread as soon
     * as the sheet is built, before show.
     */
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
        // Level 1 rows are the provinces. The list is filled once and never cleared.
        provinceCodes.addAll(adCodes.filter { it.level==1 })
        provinceAdapter = object : BaseQuickAdapter<YBAdCodeM,BaseViewHolder>(R.layout.item_adcode,provinceCodes){
            override fun convert(helper: BaseViewHolder, item: YBAdCodeM?) {
                // A row is blue only when its id equals the selected province's id. Every other
                // row uses text_333.
                helper.setText(R.id.tv_name,item?.name).setTextColor(R.id.tv_name, ColorUtils.getColor(
                    if (currentProvince?.id == item?.id) R.color.nav_blue else R.color.text_333))
            }
        }
        rcvProvince.addItemDecoration(HorizontalDividerItemDecoration.Builder(activity).size(1).colorResId(R.color.line).build())
        rcvProvince.layoutManager = LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false)
        provinceAdapter.bindToRecyclerView(rcvProvince)
        // cityAdapter and districtAdapter are assigned later in setup, but this listener only runs
        // after a tap, when setup has finished.
        provinceAdapter.setOnItemClickListener { adapter, view, position ->
            if (currentProvince?.id == provinceCodes[position].id){
                return@setOnItemClickListener
            }
            // A different province makes both lower picks stale, so the city list is rebuilt from
            // this province and the district list and its pick are emptied. For example, a
            // province whose code is 11 gets the level 2 rows with parentId 11.
            currentProvince = provinceCodes[position]
            cityCodes.clear()
            cityCodes.addAll(adCodes.filter { it.level == 2 && it.parentId== currentProvince?.code })
            currentCity = null
            districtCodes.clear()
            currentDistrict = null
            // All three lists are refreshed: provinces to move the highlight, cities to show the
            // new children, and districts to show the emptied list.
            provinceAdapter.notifyDataSetChanged()
            cityAdapter.notifyDataSetChanged()
            districtAdapter.notifyDataSetChanged()
        }

        //city
        cityAdapter = object : BaseQuickAdapter<YBAdCodeM,BaseViewHolder>(R.layout.item_adcode,cityCodes){
            override fun convert(helper: BaseViewHolder, item: YBAdCodeM?) {
                helper.setText(R.id.tv_name,item?.name).setTextColor(R.id.tv_name, ColorUtils.getColor(
                    if (currentCity?.id == item?.id) R.color.nav_blue else R.color.text_333))
            }
        }
        rcvCity.addItemDecoration(HorizontalDividerItemDecoration.Builder(activity).size(1).colorResId(R.color.line).build())
        rcvCity.layoutManager = LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false)
        cityAdapter.bindToRecyclerView(rcvCity)
        cityAdapter.setOnItemClickListener { adapter, view, position ->
            if (currentCity?.id == cityCodes[position].id){
                return@setOnItemClickListener
            }
            // Children are matched through code and parentId, while the highlight compares id, so
            // both fields must be filled in the records.
            currentCity = cityCodes[position]
            districtCodes.clear()
            districtCodes.addAll(adCodes.filter { it.level == 3 && it.parentId== currentCity?.code })
            currentDistrict = null
            cityAdapter.notifyDataSetChanged()
            districtAdapter.notifyDataSetChanged()
        }

        //dist
        districtAdapter = object : BaseQuickAdapter<YBAdCodeM,BaseViewHolder>(R.layout.item_adcode,districtCodes){
            override fun convert(helper: BaseViewHolder, item: YBAdCodeM?) {
                helper.setText(R.id.tv_name,item?.name).setTextColor(R.id.tv_name, ColorUtils.getColor(
                    if (currentDistrict?.id == item?.id) R.color.nav_blue else R.color.text_333))
            }
        }
        rcvDist.addItemDecoration(HorizontalDividerItemDecoration.Builder(activity).size(1).colorResId(R.color.line).build())
        rcvDist.layoutManager = LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false)
        districtAdapter.bindToRecyclerView(rcvDist)
        districtAdapter.setOnItemClickListener { adapter, view, position ->
            // tapping the already selected district confirms it again
            if (currentDistrict?.id == districtCodes[position].id){
                dialog.dismiss()
                // currentProvince and currentCity are non-null here because districtCodes only gets
                // rows after a city tap set currentCity, and cityCodes only after a province tap set
                // currentProvince.
                complete?.invoke(currentProvince!!, currentCity!!, currentDistrict!!)
                return@setOnItemClickListener
            }
            // A new district is highlighted first, then the sheet closes and the three picks are
            // reported. The sheet stays built, so a later show opens it with the same picks
            // highlighted.
            currentDistrict = districtCodes[position]
            districtAdapter.notifyDataSetChanged()

            dialog.dismiss()
            complete?.invoke(currentProvince!!, currentCity!!, currentDistrict!!)
        }

    }
}
