package com.yy.mobile.miapi

import com.yy.mobile.baseapi.YY2UnionLoginAction

/**
 * Xiaomi's login action: its user's zbid and token, null while nobody is logged in there.
 */
interface YY2MILoginAction : YY2UnionLoginAction {
    val zbid: String?
    val token: String?
}
