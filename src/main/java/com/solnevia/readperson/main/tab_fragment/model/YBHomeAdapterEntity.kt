/*
 * Pairs any payload with a mutable view-type number, returned by getItemType for multi-type
 * adapters.
 */
package com.solnevia.readperson.main.tab_fragment.model

import com.chad.library.adapter.base.entity.MultiItemEntity

class YBHomeAdapterEntity(
        var type: Int,
        val data: Any?=null) : MultiItemEntity {
    override fun getItemType(): Int {
        return type
    }
}
