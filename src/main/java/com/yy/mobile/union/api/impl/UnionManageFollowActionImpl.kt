/*
 * Opens the personal center through PluginHelper.executeWithCallbacks with no context: the
 * activation block sends a START_PERSONAL_CENTER intent to Small.startAction, the loading callback
 * does nothing and errors are logged with their localized message.
 */
package com.yy.mobile.union.api.impl

import android.content.Intent
import com.yy.android.small.Small
import com.yy.mobile.laotie.api.Laotie2YYManageFollowAction
import com.yy.mobile.plugin.PluginHelper
import com.yy.mobile.util.log.YLog
import tv.athena.ipc.api.annotation.ClassId

@ClassId("com.yy.mobile.laotie.api.Laotie2YYManageFollowAction")
class UnionManageFollowActionImpl : Laotie2YYManageFollowAction {

    override fun enterManageFollow() {
        // A null error is logged as the text null.
        PluginHelper.executeWithCallbacks(context = null, activateRequest = {
            YLog.info("UnionManageFollowActionImpl", "")
            val intent = Intent("START_PERSONAL_CENTER")
            Small.startAction(intent, null)
        }, onLoading = {

        }, onError = {
            YLog.error("UnionManageFollowActionImpl", "enterManageFollow: error = ${it?.localizedMessage}")
        })
    }

}
