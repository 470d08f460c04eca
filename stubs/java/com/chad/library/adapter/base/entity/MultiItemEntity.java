// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library) entity.MultiItemEntity: the row type
// a BaseMultiItemQuickAdapter picks the layout by.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
