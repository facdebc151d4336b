// Stand-in for the Magnet account SDK's log interface, which the app implements.
package com.unionyy.mobile.magnet.core.log

interface UnionLogService {
    fun logInfo(tag: String, msg: String)
    fun logDebug(tag: String, msg: String)
    fun logError(tag: String, msg: String)
}
