package com.zalrevo.userend.main.home.exp

/** 为空时取默认值 */
fun <T> T?.or(default: T): T = this ?: default
