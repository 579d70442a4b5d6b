/*
 * Pairs one MallGoods record with its Image list, both null until assigned.
 */
package com.zalrevo.userend.main.data

class MallGoodsDetail {

    var materialGoodsInfo: MallGoods? = null

    var imgs: List<Image>? = null
}
