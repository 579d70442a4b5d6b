/*
 * Holds one renovation diary entry as a mutable bean that fastjson builds through the no-argument
 * constructor and fills through setters. The three per-aspect scores and evaluateScores are two
 * views of the same state: writing the list resets and refills the scores, and reading it rebuilds
 * a list from them. getImgUrls derives URL strings lazily from allImgs unless setImgUrls supplied
 * them first.
 */
package com.zalrevo.userend.main.data

import com.alibaba.fastjson.annotation.JSONCreator

//装修日志
class RenovateDiary @JSONCreator constructor () {
    /**
     * 日志ID
     */
    var logId: Int = 0

        set(value) {
            field = value
        }

    /**
     * 订单ID
     */
    var orderId: Int = 0

        set(value) {
            field = value
        }

    /**
     * 设计ID
     */
    var dciId: Int = 0

        set(value) {
            field = value
        }

    /**
     * 创建时间
     */
    var createTime: Long = 0L

        set(value) {
            field = value
        }

    /**
     * 工匠分数
     */
    var craftScore: Float? = null
        set(value) {
            field = value
        }

    /**
     * 服务分数
     */
    var serviceScore: Float? = null
        set(value) {
            field = value
        }

    /**
     * 施工进度分数
     */
    var projectProgressScore: Float? = null
        set(value) {
            field = value
        }

    /**
     * 所有角度评价分数
     */
    var evaluateScores: List<RenovatePlanEvaluate>? = null
        get() {
            // The list is rebuilt on every read in the fixed order craft, projectProgress,
            // service, with a missing score shown as 5; for example, setting only craftScore to
            // 3.5 gives 3.5, 5, 5.
            field = arrayListOf(
                RenovatePlanEvaluate(EvaluateType.craft,craftScore ?: 5f),
                RenovatePlanEvaluate(EvaluateType.projectProgress,projectProgressScore ?: 5f),
                RenovatePlanEvaluate(EvaluateType.service,serviceScore ?: 5f))
            return field
        }
        set(value) {
            // The scores are cleared first, so a null or empty list leaves all three null, and the
            // getter then reports 5 for each.
            craftScore = null
            projectProgressScore = null
            serviceScore = null
            if (value.isNullOrEmpty()) return
            value.forEach {
                // Entries without a type are skipped, and a repeated type keeps the last score
                // seen.
                when (it.evaluate ?: return@forEach) {
                    EvaluateType.craft ->{
                        craftScore = it.score
                    }
                    EvaluateType.projectProgress ->{
                        projectProgressScore = it.score
                    }
                    EvaluateType.service ->{
                        serviceScore = it.score
                    }
                    else ->{
                    }
                }
            }
        }

    private var imgUrls: ArrayList<String>? = null
    /**
     * 图片路径
     */
    fun getImgUrls(): List<String>? {
        // Nothing is cached while allImgs is null or empty, so a later read tries again. Once the
        // list is built, later changes to allImgs are not picked up unless setImgUrls(null) clears
        // it.
        if (imgUrls == null) {
            //首次读取时由allImgs生成
            val all = allImgs
            if (all.isNullOrEmpty()) return null
            imgUrls = arrayListOf()
            all.forEach { img ->
                imgUrls?.add(img.imgUrl ?: "")
            }
        }
        return imgUrls
    }

    fun setImgUrls(urls: ArrayList<String>?) {
        imgUrls = urls
    }

    var allImgs: List<Image>? = null
        set(value) {
            field = value
        }

    /**
     * 评价人信息
     */
    var userInfo: User? = null
    //具体环节
    var whichStep: String? = null

    //小区名称
    var communityName: String? = null

    var content: String? = null
}
