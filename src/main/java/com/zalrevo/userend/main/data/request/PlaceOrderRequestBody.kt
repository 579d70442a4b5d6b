package com.zalrevo.userend.main.data.request

class PlaceOrderRequestBody {
    var communityName: String? = null
    var decorateEffectPicture: List<String>? = null
    var designerId = 0
    var enginCost = 0
    var contractType = 0             //å¦‚æœè¯¥å­—æ®µä¸º0ï¼Œåˆ™è¡¨ç¤ºè‡ªä¸»æ–½å·¥ï¼›**1ï¼Œè¡¨ç¤ºæ‰˜ç®¡æ¨¡å¼
    var houseArea = 0
    var orderName: String? = null
    var userNickname: String? = null
}
