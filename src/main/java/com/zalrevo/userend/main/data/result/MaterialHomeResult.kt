/*
 * Bundles banner entries with MallGoodsMenu entries for decorate material types; both lists start
 * null.
 */
package com.zalrevo.userend.main.data.result

import com.zalrevo.userend.main.data.BannerData
import com.zalrevo.userend.main.data.MallGoodsMenu

class MaterialHomeResult {
    var bannerInfos: ArrayList<BannerData>? = null
    var decorateMaterialTypes: ArrayList<MallGoodsMenu>? = null
}
