/*
 * Event carrying a possibly null list of received TIMMessage objects.
 */
package com.zalrevo.userend.app.event

import com.tencent.imsdk.TIMMessage

class NewMessageEvent(var list: List<TIMMessage>?)
