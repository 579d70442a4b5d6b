package com.zalrevo.userend.main.data.request

class ProveRequestBody {
    //通用认证信息
    var realName: String?= null //不必填
    var gender = 0               //不必填      0表示男，1表示女
    var email: String? = null          //不必填
    var cityId = 0              //必填 通过定位返回的城市ＩＤ
    var cityName: String? = null       //必填 通过定位返回的城市名

    //***********************************

    var userType = 0        //0表示个人，1表示公司
    //个人认证信息
    var identityCardBack: String? = null         //必填
    var identityCardFront: String? = null        //必填
    //公司认证信息
    var companyWorkCard: String? = null         //必填
    var companyName: String? = null             //必填
    var companyPhone: String? = null           //不必填
    var companyHeadPic: String? = null          //必填
    var companyLogo: String? = null             //必填
    var companyLocation: String? = null        //必填

    var phone: String? = null

    var skipApprove:Boolean?=null  //提交审批之后可以跳过


}
