/* Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): MultiItemEntity.
 * Real work: BaseMultiItemQuickAdapter uses getItemType() as the RecyclerView view type. */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
