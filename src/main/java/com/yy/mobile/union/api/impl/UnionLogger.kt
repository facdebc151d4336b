/*
 * Routes Magnet's log calls to YLog: install() hands Magnet a new instance, and each of the three
 * methods forwards tag and message to the matching YLog level.
 */
package com.yy.mobile.union.api.impl

import com.unionyy.mobile.magnet.core.log.UnionLogService
import com.unionyy.mobile.magnet.southpole.Magnet
import com.yy.mobile.util.log.YLog

class UnionLogger internal constructor() : UnionLogService {

    companion object {
        /**
         * The app calls this once at start-up, so that Magnet logs through YLog.
         */
        @JvmStatic
        fun install() {
            // Each call passes a new instance.
            Magnet.setLogService(UnionLogger())
        }
    }

    override fun logInfo(tag: String, msg: String) {
        YLog.info(tag, msg)
    }

    override fun logDebug(tag: String, msg: String) {
        YLog.debug(tag, msg)
    }

    override fun logError(tag: String, msg: String) {
        YLog.error(tag, msg)
    }

}
