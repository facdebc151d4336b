/*
 * Opens a web page: openH5 logs the URL, then, inside a PluginHelper.execute block given no
 * context, sends a START_H5_ACTIVITY intent carrying the URL to Small.startAction.
 */
package com.yy.mobile.union.api.impl

import android.content.Intent
import com.yy.android.small.Small
import com.yy.mobile.laotie.api.Laotie2YYH5Action
import com.yy.mobile.plugin.PluginHelper
import com.yy.mobile.util.log.YLog
import tv.athena.ipc.api.annotation.ClassId

@ClassId("com.yy.mobile.laotie.api.Laotie2YYH5Action")
class UnionH5ActionImpl : Laotie2YYH5Action {

    override fun openH5(url: String) {
        PluginHelper.execute(null) {
            YLog.info("UnionH5ActionImpl", "openH5: url = $url")
            val intent = Intent("START_H5_ACTIVITY")
                    .putExtra("target_h5_url", url)
            // Small.startAction is given no context either.
            Small.startAction(intent, null)
        }
    }

}
