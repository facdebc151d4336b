/*
 * Adapts the Laotie partner's login action, taken from Sly, to the union login base class. It
 * exposes that action, reports its openid, and builds the union token from the partner's openid
 * and token.
 */
package com.yy.mobile.bizmodel.login.union

import com.yy.mobile.baseapi.YY2PartnerLoginAction
import com.yy.mobile.baseapi.YY2UnionLoginAction
import com.yy.mobile.bizmodel.accesstoken.AccessTokenInfo

import io.reactivex.Single

/**
 * Union login of the Laotie flavor: the partner's user, handed in through Sly, logs the app in.
 */
open class LaotieLoginUtil : UnionLoginUtil() {

    /**
     * Sly is read on first use and the result is kept, even when it is null, so a later putActual
     * does not reach this instance.
     */
    private val actual by lazy(LazyThreadSafetyMode.NONE) {
        Sly.takeActual<YY2PartnerLoginAction>()
    }

    override val action: YY2UnionLoginAction?
        get() = actual

    override val unionOpenId: String?
        get() = actual?.openId

    override val unionToken: Single<AccessTokenInfo>
        get() = Single.fromCallable {
            val openId = actual?.openId
            val token = actual?.token
            if (openId == null || token == null) {
                throw RuntimeException("Could not getUnionToken without login.")
            }
            AccessTokenInfo(openId, token)
        }
}
