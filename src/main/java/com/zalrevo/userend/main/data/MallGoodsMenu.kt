/*
 * Holds one menu entry, set by fastjson after the annotated no-argument constructor.
 */
package com.zalrevo.userend.main.data

import com.alibaba.fastjson.annotation.JSONCreator

class MallGoodsMenu @JSONCreator constructor() {

    var coverUrl: String? = null
    var typeName: String? = null
    var validFlag: Int = 0
    var dmtId: Int = 0
}
