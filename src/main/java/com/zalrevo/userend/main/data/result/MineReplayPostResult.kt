/*
 * Pairs a target post with three nullable Comment fields: comment, like and target comment.
 */
package com.zalrevo.userend.main.data.result

import com.zalrevo.userend.main.data.Comment
import com.zalrevo.userend.main.data.Post

class MineReplayPostResult {
    var targetPost: Post? = null
    var comment: Comment? = null
    var like: Comment? = null
    var targetComment: Comment? = null
}
