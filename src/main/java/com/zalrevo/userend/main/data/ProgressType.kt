/*
 * Plain holder pairing an integer wstId with a nullable whichStep string.
 */
package com.zalrevo.userend.main.data

class ProgressType {
    var wstId: Int = 0
    var whichStep: String? = null
}
