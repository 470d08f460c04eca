package com.solnevia.readperson.main.task

import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.launch.model.YBLoginUserM
import com.solnevia.readperson.main.mine.model.YBMyActivityM
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAdapterEntity
import com.solnevia.readperson.utils.loadImageUrl

/**
 * The team grid of the free-gift screen: type 0 is the creator, type 1 an invited user. An entry
 * holds a YBMyActivityM.ActivityDetail, a YBLoginUserM, or null for an empty slot, which shows the
 * add-member placeholder. data2 is not read.
 */
class UserListAdapter(activity: YBFreeGetActivity, data: ArrayList<YBHomeAdapterEntity>, data2: ArrayList<YBHomeAdapterEntity>) : BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(data) {
    init {
        addItemType(0, R.layout.item_team_creator)
        addItemType(1, R.layout.item_team_user)
    }

    override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
        val url = when (val user = item?.data) {
            is YBMyActivityM.ActivityDetail -> user.imageUrl
            is YBLoginUserM -> user.imageUrl
            else -> null
        }
        helper.getView<ImageView>(R.id.icon).loadImageUrl(url, R.drawable.icon_task_head_add)
    }
}
