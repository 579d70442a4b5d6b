/*
 * Pairs an optional evaluation type with a float score; fastjson uses the empty constructor, then
 * the setters.
 */
package com.zalrevo.userend.main.data

import com.alibaba.fastjson.annotation.JSONCreator

class RenovatePlanEvaluate @JSONCreator constructor () {
    var evaluate: EvaluateType? = null
        set(value) {
            field = value
        }

    var score: Float = 0f
        set(value) {
            field = value
        }

    /**
     * Delegates to the empty constructor, then sets both fields.
     */
    constructor (evaluate: EvaluateType?,score: Float) : this() {
        this.evaluate = evaluate
        this.score = score
    }

}
