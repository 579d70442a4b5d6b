/*
 * Immutable event that pairs a request type with a count value.
 */
package com.zalrevo.userend.app.event

class UserCountEvent(val requestType:Int,val count:Int)
