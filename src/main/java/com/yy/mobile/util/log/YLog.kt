/*
 * Passes each message straight to android.util.Log at the matching level.
 */
package com.yy.mobile.util.log

import android.util.Log

object YLog {
    @JvmStatic
    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
