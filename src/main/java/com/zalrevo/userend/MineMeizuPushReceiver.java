/*
 * Subclasses the agoo Meizu push receiver without adding or overriding any behaviour.
 */
package com.zalrevo.userend;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MineMeizuPushReceiver extends MeizuPushReceiver {

}
