package com.zalrevo.userend.main.data.request

class PostReportRequestBody {
    var postId =0 //å¯¹åº”ä¸€ä¸ªå¸–å­
    var reason: String? = null
    var rdId: Int? = null
}
