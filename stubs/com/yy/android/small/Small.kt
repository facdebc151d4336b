// Stand-in for the Small plugin framework, a host: it starts an action's intent as an activity.
// A test's own call may clear `context` to have it set up again.
package com.yy.android.small

import android.app.Activity
import android.content.Context
import android.content.Intent

object Small {
    var context: Context? = null

    fun setUp(context: Context) {
        this.context = context
    }

    fun isSetUp(): Boolean = context != null

    fun startAction(intent: Intent, context: Context?) {
        val from = context ?: checkNotNull(this.context) { "Small is not set up" }
        if (from !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        from.startActivity(intent)
    }
}
