/*
 * Groups a style, a case and two image lists; the empty constructor leaves all four null.
 */
package com.zalrevo.userend.main.data

import java.util.ArrayList

class EditRenovateDemoDetail {
    var decorateStyle: RenovateStyle? = null
    var decorateCase: UploadRenovateDemo? = null
    var housePlanImgs: ArrayList<Image>? = null
    var renderings: ArrayList<Image>? = null // 自家装修效果图

    constructor() {

    }
}
