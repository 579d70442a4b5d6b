package com.zalrevo.userend.app.event

/** 用户信息已修改（头像、昵称等），收到后刷新用户信息 */
class UserChange
