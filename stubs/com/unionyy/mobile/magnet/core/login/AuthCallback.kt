// Stand-in for the Magnet account SDK's login callback.
package com.unionyy.mobile.magnet.core.login

interface AuthCallback {
    fun onSuccess(yyUid: Long, ticket: String, isNewUser: Boolean)
    fun onFail(reason: String?)
}
