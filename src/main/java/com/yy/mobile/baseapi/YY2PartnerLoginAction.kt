package com.yy.mobile.baseapi

/**
 * The login action of the Laotie and MeiPai partner apps: their user's openid and token, null
 * while nobody is logged in there.
 */
interface YY2PartnerLoginAction : YY2UnionLoginAction {
    val openId: String?
    val token: String?
}
