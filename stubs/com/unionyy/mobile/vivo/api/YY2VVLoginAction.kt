// Stand-in for the vivo partner SDK's login action interfaces.
package com.unionyy.mobile.vivo.api

import android.content.Context
import com.yy.mobile.baseapi.YY2UnionLoginAction

interface YY2VVLoginAction : YY2UnionLoginAction {
    val isVivoLogin: Boolean
    fun getOpenAccessToken(context: Context?, callback: OpenTokenCallback)
    fun bindAfterLogin(uid: Long, webToken: String?)
}

interface OpenTokenCallback {
    fun onResult(openAccessToken: String?)
    fun onFail(e: Exception)
}
