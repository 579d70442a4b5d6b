/*
 * Event carrying a postPage value, which is zero unless the sender sets it.
 */
package com.zalrevo.userend.app.event

class PostListTypeChangeEvent {
    var postPage = 0
}
