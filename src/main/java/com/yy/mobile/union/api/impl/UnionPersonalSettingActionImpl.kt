/*
 * Opens the settings page through PluginHelper.executeWithCallbacks with no context: the
 * activation block sends an ACTION_KEY_NAVIGATION intent with the /PersonalCenter/Setting path to
 * Small.startAction, while the loading and error callbacks only log.
 */
package com.yy.mobile.union.api.impl

import android.content.Intent
import com.yy.android.small.Small
import com.yy.mobile.laotie.api.Laotie2YYPersonalSettingAction
import com.yy.mobile.plugin.PluginHelper
import com.yy.mobile.util.log.YLog
import tv.athena.ipc.api.annotation.ClassId

@ClassId("com.yy.mobile.laotie.api.Laotie2YYPersonalSettingAction")
class UnionPersonalSettingActionImpl : Laotie2YYPersonalSettingAction {

    override fun enterPersonalSetting() {
        // The route path goes under TO_URL; an error's stack trace is logged as one joined string,
        // and a null error logs as null.
        PluginHelper.executeWithCallbacks(context = null, activateRequest = {
            YLog.info("UnionPersonalSettingActionImpl", "enterPersonalSetting")
            val url = "/PersonalCenter/Setting"
            val intent = Intent("ACTION_KEY_NAVIGATION")
                    .putExtra("TO_URL", url)
                    .putExtra("ACTION_KEY_NAVIGATION", "never_use_this_key")
            Small.startAction(intent, null)
        }, onLoading = {
            YLog.info("UnionPersonalSettingActionImpl", "enterPersonalSetting: is loading")
        }, onError = {
            YLog.error("UnionPersonalSettingActionImpl", "enterPersonalSetting: error = ${it?.stackTrace?.contentToString()}")
        })
    }

}
