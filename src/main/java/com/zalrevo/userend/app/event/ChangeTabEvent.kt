package com.zalrevo.userend.app.event

/** 切换主页底部 tab：0 社区 1 装修准备 2 聊天 3 建材商城 4 我的 */
class ChangeTabEvent(var tab: Int)
