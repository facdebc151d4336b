package com.yy.mobile.bizmodel.accesstoken

/**
 * A third-party user's openid with the token that logs them in.
 */
data class AccessTokenInfo(val openId: String, val token: String)
