/*
 * Event carrying a fragment to start and a request code, zero by default.
 */
package com.zalrevo.userend.app.event

import com.zalrevo.userend.app.BaseFragment

class StartFragmentEvent(var fragment: BaseFragment, var requestCode :Int = 0)
