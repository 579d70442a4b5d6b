/*
 * Mutable, Java-serializable holder for one house's area, room counts and decoration style.
 */
package com.zalrevo.userend.main.data

import java.io.Serializable

class HouseInfo : Serializable {
    /**
     * Starts at 0, while every other field stays null until assigned.
     */
    var dsId: Int = 0
    var houseArea: Int? = null // 房屋面积
    var hall: Int? = null // 厅
    var room: Int? = null // 房间数
    var toilet: Int? = null // 浴室
    var kitchen: Int? = null // 厨房
    var styleName: String? = null // 装修风格名称
}
