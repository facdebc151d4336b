package com.yy.mobile.union.api.impl

import com.unionyy.mobile.magnet.core.log.UnionLogService
import com.yy.mobile.util.log.YLog

/**
 * Forwards each level unchanged to the matching YLog call; only this module can construct it.
 */
class UnionLogger internal constructor() : UnionLogService {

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
