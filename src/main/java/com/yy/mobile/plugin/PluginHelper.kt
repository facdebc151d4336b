package com.yy.mobile.plugin

import android.content.Context
import com.yy.android.small.Small
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.log.YLog

/**
 * Runs a request once the plugin framework is set up, setting it up with the application first
 * when it is not yet.
 */
object PluginHelper {
    private const val TAG = "PluginHelper"

    @JvmStatic
    fun execute(context: Context?, request: () -> Unit) {
        executeWithCallbacks(context, request, onLoading = {}, onError = {
            YLog.error(TAG, "execute: error = $it")
        })
    }

    @JvmStatic
    fun executeWithCallbacks(context: Context?, activateRequest: () -> Unit, onLoading: () -> Unit,
                             onError: (Throwable?) -> Unit) {
        try {
            if (!Small.isSetUp()) {
                onLoading()
                Small.setUp(checkNotNull(YYActivityManager.INSTANCE.application) { "no application handed in" })
            }
            activateRequest()
        } catch (e: Throwable) {
            onError(e)
        }
    }
}
