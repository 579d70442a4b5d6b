/*
 * Event holding a postType value, which is zero unless the sender sets it.
 */
package com.zalrevo.userend.app.event

class ReleasePostSuccess {
    var postType = 0
}
