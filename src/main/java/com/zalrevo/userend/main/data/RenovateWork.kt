/*
 * Bundles an order with its picture, progress and contact lists; fastjson creates it through the
 * annotated no-argument constructor, leaving unset parts null.
 */
package com.zalrevo.userend.main.data

import com.alibaba.fastjson.annotation.JSONCreator

/**
 * 装修详情
 */
class RenovateWork {
    @JSONCreator
    constructor()

    //装修订单实体
    var decorateOrder: RenovateOrder? = null
    //装修订单展示图实体
    var decorateEffectPicture: ArrayList<Image>? = null
    //装修进度列表
    var decorateOrderProgress: ArrayList<RenovateProgress>? = null
    //装修联系人
    var decorateOrderContacts: List<RenovateGroupUser>? = null
}
