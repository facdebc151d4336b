/*
 * Supplies union-login data from a Xiaomi login action, reading the token and zbid straight from
 * that action without caching. unionToken checks on the io scheduler that the action exists and
 * that YY is logged in, then emits the token paired with the zbid on the main thread. Login-state
 * syncing is turned off.
 */
package com.yy.mobile.bizmodel.login.union

import com.unionyy.mobile.magnet.southpole.Magnet
import com.unionyy.mobile.spdt.annotation.SpdtActual
import com.unionyy.mobile.spdt.annotation.XiaoMiLoginUtilExpect
import com.yy.mobile.baseapi.YY2UnionLoginAction
import com.yy.mobile.bizmodel.accesstoken.AccessTokenInfo
import com.yy.mobile.miapi.YY2MILoginAction
import com.yy.mobile.util.log.YLog

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@SpdtActual(ori = XiaoMiLoginUtilExpect::class)
open class XiaoMiLoginUtil : UnionLoginUtil() {

    private val actual by lazy(LazyThreadSafetyMode.NONE) {
        Sly.takeActual<YY2MILoginAction>()
    }

    override val action: YY2UnionLoginAction? get() {
        return actual
    }

    override val unionOpenId: String? get() {
        return actual?.zbid
    }

    override val unionToken: Single<AccessTokenInfo> get() {
        // The checks and property reads run inside create, so they happen on the io thread at
        // subscription time and not when the property is read.
        return Single.create<AccessTokenInfo> {
            val action = actual
            // 判断登陆态
            if (action != null && Magnet.isLogin()) {
                // 获取token
                val token = action.token
                val openId = action.zbid
                // A token without a zbid, or a zbid without a token, also counts as not logged in.
                if (token != null && openId != null) {
                    YLog.info(TAG, "xiaomiToken received")
                    // 登陆成功
                    it.onSuccess(AccessTokenInfo(openId, token))
                } else {
                    it.onError(RuntimeException("Could not getUnionToken without login."))
                }
            } else {
                it.onError(RuntimeException("The implementation of YY2UnionLoginAction is Null."))
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    override fun refreshToken() {
        // Only reads the token property and throws away the value.
        actual?.token
    }

    /**
     * Left empty, so no login state is synced for Xiaomi and onLoginFail is never invoked.
     */
    override fun synchronizeUnionLoginState(onLoginFail: (() -> Unit)?) {
        // 不同步登录态
    }

}
