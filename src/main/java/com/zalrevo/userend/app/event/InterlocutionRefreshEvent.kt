/*
 * Event carrying a post, an event code and an optional openContent flag.
 */
package com.zalrevo.userend.app.event

import com.zalrevo.userend.main.data.Post

class InterlocutionRefreshEvent {

    var post: Post? = null
    var event = 0
    var openContent: Boolean? = null

}
