/*
 * Binds the rows of YBFreeGetActivity's list, one layout per item type 0 to 5, reading all content
 * from the activity's info; the item itself only selects which row kind to draw. Type 0 shows
 * cover, title and remark, picking commodity or dataManagerment fields; type 1 builds a nested
 * four-column grid of participants; types 2 to 5 load images and, when a "width,height" string is
 * present, resize the view to keep that aspect ratio.
 */
package com.solnevia.readperson.main.task

import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAdapterEntity
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.defaultValue
import com.solnevia.readperson.utils.loadImageUrl
import org.jetbrains.anko.dip

class FreeGetItemAdapter(private val activity: YBFreeGetActivity, data: MutableList<YBHomeAdapterEntity>) : BaseMultiItemQuickAdapter<YBHomeAdapterEntity,BaseViewHolder>(data){
    init {
        addItemType(0,R.layout.item_get_fee_top)
        addItemType(1,R.layout.item_get_fee_team)
        addItemType(2,R.layout.item_get_fee_rule)
        addItemType(3,R.layout.item_get_fee_image)
        // Types 3, 4 and 5 share one layout; convert picks the image URL and size field per type.
        addItemType(4,R.layout.item_get_fee_image)
        addItemType(5,R.layout.item_get_fee_image)
    }

    override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
        when(item?.type){
            0->{
                val ivCover = helper.getView<ImageView>(R.id.iv_cover)
                // Cover comes from commodity.icon1 for giftType 1 and dataManagerment.icon for 2;
                // any other or null giftType passes null to Api.imageUrl.
                val cover = when(activity.info?.activity?.giftType){
                    1-> activity.info?.commodity?.icon1
                    2-> activity.info?.dataManagerment?.icon
                    else-> null
                }
                ivCover?.loadImageUrl(Api.imageUrl(cover))
                // The commodity title is used first; the dataManagerment title applies only when
                // the commodity or its title is null.
                val title = activity.info?.commodity?.title?:activity.info?.dataManagerment?.title
                helper.setText(R.id.tv_title,title)
                helper.setText(R.id.tv_remark,activity.info?.commodity?.simpleText.defaultValue(activity.info?.dataManagerment?.introduction))
                // The remark icon is visible only when the same defaultValue result shown in
                // tv_remark is non-empty.
                helper.setVisible(R.id.iv_remark,!activity.info?.commodity?.simpleText.defaultValue(activity.info?.dataManagerment?.introduction).isNullOrEmpty())
                helper.setText(R.id.tv_count,"邀请${activity.info?.activity?.userCount ?: 0}位好友")
            }
            1->{
                helper.setText(R.id.tv_count,activity.info?.activity?.userCount?.toString())
                val recyclerView = helper.getView<RecyclerView>(R.id.rcv_user)
                val layoutManager = GridLayoutManager(activity,4)
                layoutManager.isAutoMeasureEnabled = true
                recyclerView?.layoutManager = layoutManager
                val members = ArrayList<YBHomeAdapterEntity>()
                // The first participant becomes nested type 0 and the rest type 1; a null or empty
                // list leaves the login user alone as the type 0 entry. Example: two participants
                // give [0,1], then two null type 1 entries pad it to four.
                activity.info?.activityDetailList?.forEachIndexed { index, user ->
                    if (index == 0){
                        members.add(YBHomeAdapterEntity(0,user))
                    }else{
                        members.add(YBHomeAdapterEntity(1,user))
                    }
                }
                if (members.size == 0) members.add(YBHomeAdapterEntity(0, YBStorage.loginUser))
                // pad the grid to at least four slots
                while (members.size < 4) {
                    members.add(YBHomeAdapterEntity(if(members.size == 0) 0 else 1, null))
                }
                UserListAdapter(activity, members, members).bindToRecyclerView(recyclerView)
                // Removing existing decorations before adding one keeps a single
                // UserItemDecoration when this row is bound again, rather than stacking them.
                while (recyclerView?.itemDecorationCount?:0 > 0) {
                    recyclerView?.removeItemDecorationAt(0)
                }
                recyclerView?.addItemDecoration(UserItemDecoration(activity))
            }
            2->{
                val ivRule = helper.getView<ImageView>(R.id.iv_rule)
                ivRule?.loadImageUrl(Api.imageUrl(activity.info?.activity?.rule))
                // ruleWidth is read as "width,height"; a null, unparsable or zero part leaves the
                // layout params unchanged.
                var ruleSize = activity.info?.activity?.ruleWidth?.split(",")
                val width = ruleSize?.firstOrNull()?.toIntOrNull()?:0
                val height = ruleSize?.lastOrNull()?.toIntOrNull()?:0
                if (width != 0 && height != 0){
                    val params = ivRule?.layoutParams
                    params?.width = ScreenUtils.getScreenWidth() - activity.dip(40)
                    // Example: ruleWidth "750,1500" on a 1080 px screen where dip(40) is 120 px
                    // gives width 960 and height 960 * 2 = 1920.
                    params?.height = (params!!.width * (height / width.toFloat())).toInt()
                    ivRule?.layoutParams = params
                }
                // Taps on ll_rule are delivered to the adapter's item-child click listener.
                helper.addOnClickListener(R.id.ll_rule)
            }
            3,4,5->{
                val ivImage = helper.getView<ImageView>(R.id.iv_cover)

                val url = when(item?.type){
                    3-> activity.info?.activity?.detail
                    4-> activity.info?.activity?.comment
                    else->activity.info?.activity?.commonProblem
                }
                ivImage?.loadImageUrl(Api.imageUrl(url))
                val size = when(item?.type){
                    3-> activity.info?.activity?.detailWidth
                    4-> activity.info?.activity?.commentWidth
                    else->activity.info?.activity?.commonProblemWidth
                } ?: "0,0"
                val width = size.split(",").firstOrNull()?.toIntOrNull()?:0
                val height = size.split(",").lastOrNull()?.toIntOrNull()?:0
                if (width != 0 && height != 0){
                    val params = ivImage?.layoutParams
                    params?.width = ScreenUtils.getScreenWidth()
                    // The image spans the full screen width; "750,375" on a 1080 px screen gives
                    // height 540.
                    params?.height = (params!!.width * (height.toFloat() / width)).toInt()
                    ivImage?.layoutParams = params
                }
            }
        }
    }
}
