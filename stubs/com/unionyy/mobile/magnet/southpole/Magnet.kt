// Stand-in for the Magnet account SDK, a sign-in service: it holds its own login state, logs in
// with the openid and token it is given and answers through the callback. Only a test's own call
// makes it refuse (refuseReason) or puts it in its network-error state (networkError()).
package com.unionyy.mobile.magnet.southpole

import com.unionyy.mobile.magnet.core.log.UnionLogService
import com.unionyy.mobile.magnet.core.login.AuthCallback
import com.unionyy.mobile.magnet.core.state.AccountInfo
import com.unionyy.mobile.magnet.core.state.AccountState
import com.unionyy.mobile.magnet.core.state.LoggedInState
import com.unionyy.mobile.magnet.core.state.LoggedOutState
import com.unionyy.mobile.magnet.core.state.NetworkErrorState
import java.util.UUID

object Magnet {
    private const val TAG = "Magnet"
    private var state: AccountState = LoggedOutState
    private var logService: UnionLogService? = null
    private var webToken: String? = null
    private val uids = HashMap<String, Long>()

    /** Every login is refused with this reason while it is set. */
    var refuseReason: String? = null

    fun setLogService(service: UnionLogService) {
        logService = service
    }

    fun getCurrentState(): AccountState = state

    fun isLogin(): Boolean = state is LoggedInState

    fun getWebToken(): String? = webToken

    fun networkError() {
        state = NetworkErrorState
    }

    fun login(openId: String, token: String, callback: AuthCallback) {
        logService?.logDebug(TAG, "login: openId = $openId")
        val reason = refuseReason
        if (reason != null) {
            logService?.logError(TAG, "login refused: $reason")
            callback.onFail(reason)
            return
        }
        val isNewUser = openId !in uids
        val uid = uids.getOrPut(openId) { uids.size + 1L }
        state = LoggedInState(AccountInfo(openId, uid))
        val ticket = UUID.randomUUID().toString()
        webToken = ticket
        logService?.logInfo(TAG, "login: uid = $uid")
        callback.onSuccess(uid, ticket, isNewUser)
    }

    fun logout() {
        logService?.logInfo(TAG, "logout")
        state = LoggedOutState
        webToken = null
    }
}
