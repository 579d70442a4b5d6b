/*
 * Pairs a value with the view type that getItemType returns to a multi-type adapter.
 */
package com.zalrevo.userend.main.data

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zalrevo.userend.util.DemoIconUrls

/**
 * Leaving data out uses demoIconUrls[0].
 */
class MultiItem(var item: Int, var data: Any? = DemoIconUrls.demoIconUrls[0]) : MultiItemEntity {
    override fun getItemType(): Int {
        return item
    }
}
