// Stand-in for the Magnet account SDK's login states.
package com.unionyy.mobile.magnet.core.state

abstract class AccountState

object LoggedOutState : AccountState()

object NetworkErrorState : AccountState()

class LoggedInState(private val accountInfo: AccountInfo) : AccountState() {
    fun getAccountInfo(): AccountInfo? = accountInfo
}

class AccountInfo(private val openId: String, val uid: Long) {
    fun getOpenId(): String = openId
}
