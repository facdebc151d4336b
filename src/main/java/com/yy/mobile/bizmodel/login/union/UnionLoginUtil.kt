/*
 * Keeps the app's account login (Magnet) in step with a third-party login, for subclasses that
 * supply the integration action, the third-party openId and token, and the hooks. showLoginDialog
 * either starts a sync, when the third party is logged in but the app is not, or opens the
 * third-party login dialog. synchronizeUnionLoginState runs at most once per interval, using a
 * timestamp shared by all instances. It then logs the app out, checks that the openIds match, or
 * starts retryUnionLogin. retryUnionLogin fetches the token asynchronously and calls itself again
 * on each failed attempt until the attempt count passes its maximum.
 */
package com.yy.mobile.bizmodel.login.union

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.SystemClock

import com.unionyy.mobile.magnet.core.login.AuthCallback
import com.unionyy.mobile.magnet.core.state.LoggedInState
import com.unionyy.mobile.magnet.core.state.NetworkErrorState
import com.unionyy.mobile.magnet.southpole.Magnet
import com.unionyy.mobile.spdt.annotation.SpdtExpect
import com.yy.mobile.AppEventBus
import com.yy.mobile.baseapi.YY2UnionLoginAction
import com.yy.mobile.bizmodel.accesstoken.AccessTokenInfo
import com.yy.mobile.bizmodel.login.ThirdType
import com.yy.mobile.plugin.main.events.LoginFailEvent
import com.yy.mobile.ui.utils.ToastUtil
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.log.YLog
import com.garvato.core.CoreError

import io.reactivex.Single

@SpdtExpect
abstract class UnionLoginUtil {
    companion object {
        /**
         * Minimum gap in milliseconds between two sync runs, measured with elapsedRealtime so
         * wall-clock changes do not affect it.
         */
        private const val SynchronizedInterval = 3000L
        /**
         * Lives in the companion, so every instance shares it; the check and the update of this
         * value both happen inside synchronizeUnionLoginState.
         */
        @Volatile
        private var lastSynchronizedTime = 0L
    }

    protected val TAG = "LoginUtil"

    /**
     * Null means this build has no third-party login integration; showLoginDialog and
     * synchronizeUnionLoginState stop early on null.
     */
    protected abstract val action: YY2UnionLoginAction?

    /**
     * 联运三方的openid
     */
    abstract val unionOpenId: String?

    /**
     * 联运三方登录的token
     */
    abstract val unionToken: Single<AccessTokenInfo>

    /**
     * 内部触发刷新token
     */
    open fun refreshToken() {

    }

    /**
     * 是否有三方登录
     */
    protected open fun isThirdPartyLogin(): Boolean {
        val openId = unionOpenId
        // A null, empty or whitespace-only openId counts as not logged in with the third party.
        if (openId.isNullOrBlank()) {
            return false
        }
        return true
    }

    /**
     * 拉起三方登录框
     */
    open fun showLoginDialog(context: Context?) {
        // The checks run in order: an existing login returns before a network error is checked,
        // and both come before a missing action.
        val currentState = Magnet.getCurrentState()
        if (currentState is LoggedInState) {
            YLog.info(TAG, "showLoginDialog but yy already login.")
            return
        }
        if (currentState is NetworkErrorState) {
            ToastUtil.showToast("网络不给力")
            return
        }
        val action = this.action
        YLog.info(TAG, "showLoginDialog action value is $action")
        if (action == null) {
            ToastUtil.showToast("老哥你还没登录呢")
            return
        }
        val openId = unionOpenId
        YLog.info(TAG, "showLoginDialog openId = $openId, yyIsLogin = ${Magnet.isLogin()}")
        // The callback runs only if the retry chain ends in failure; if the sync is throttled,
        // nothing happens and no toast is shown.
        if (isThirdPartyLogin()) {
            YLog.info(TAG, "showLoginDialog intermodal already login，but yy not login}")
            synchronizeUnionLoginState {
                ToastUtil.showToast("哭唧唧～有怪兽在捣乱，请重试")
            }
        } else {
            YLog.info(TAG, "showLoginDialog intermodal not login，try show login dialog}")
            // A context that is not an Activity falls back to the foreground activity; when that
            // is null too, no dialog is shown.
            val ctx = if (context is Activity) {
                context
            } else {
                YYActivityManager.INSTANCE.currentActivity
            }
            YLog.info(TAG, "showLoginDialog ctx value is $ctx, context value is $context")
            ctx?.apply {
                action.showLoginDialog(this)
            }
        }
    }

    /**
     * 同步三方登录状态
     */
    @Synchronized
    open fun synchronizeUnionLoginState(onLoginFail: (() -> Unit)? = null) {
        if (action == null) {
            YLog.info(TAG, "synchronizeUnionLoginState: not a integration package.")
            return
        }
        val currentTime = SystemClock.elapsedRealtime()
        // Example: last run at 10000 ms and now 12500 gives 2500 < 3000, so the call returns; a
        // call at 13000 or later proceeds.
        if ((currentTime - lastSynchronizedTime) < SynchronizedInterval) {
            return
        }
        // The time is recorded before the outcome is known, so a failed attempt still blocks
        // another sync for the full interval.
        lastSynchronizedTime = currentTime

        val openId = unionOpenId
        val isThirdPartyLogin = isThirdPartyLogin()
        // App logged in with no third-party login leads to logout; both logged in leads to an
        // openId check; only the third party logged in leads to a login retry; neither logged in
        // does nothing.
        if (Magnet.isLogin()) {
            if (!isThirdPartyLogin) {
                YLog.info(TAG, "synchronizeUnionLoginState: openId = $openId but yy login.")
                Magnet.logout()
            } else {
                YLog.info(TAG, "synchronizeUnionLoginState checkOpenId is the same")
                checkOpenId(onLoginFail = { onLoginFail?.invoke() })
            }
        } else {
            if (isThirdPartyLogin) {
                if (Magnet.getCurrentState() is NetworkErrorState) {
                    ToastUtil.showToast("网络不给力")
                    return
                }
                YLog.info(TAG, "synchronizeUnionLoginState: openId = $openId but yy not login.")
                // Counts 0 and 1 allow two login attempts before failure is reported.
                retryUnionLogin(0, 1) { onLoginFail?.invoke() }
            }
        }
    }

    @SuppressLint("CheckResult")
    protected open fun retryUnionLogin(currentRetryTime: Int, maxRetryTime: Int, onLoginFail: () -> Unit) {
        YLog.info(TAG, "retryUnionLogin: currentRetryTime = $currentRetryTime maxRetryTime： $maxRetryTime.")
        // With maxRetryTime 1, attempts run at counts 0 and 1, and count 2 posts the failure event
        // with code 2003 and then calls onLoginFail.
        if (currentRetryTime > maxRetryTime) {
            AppEventBus.getDefault().post(LoginFailEvent(CoreError(CoreError.Domain.Auth, 2003), ThirdType.None))
            onLoginFail.invoke()
        } else {
            // If the app is already logged in or the third-party login is gone, the chain stops
            // without calling onLoginFail.
            if (Magnet.isLogin().not() && isThirdPartyLogin()) {
                YLog.info(TAG, "retryUnionLogin: yy is not login but intermodal already login")
                // A token error becomes a blank token, which skips login and counts as a failed
                // attempt.
                unionToken.onErrorReturnItem(AccessTokenInfo("", "")).subscribe {
                    val openId = it.openId
                    val token = it.token
                    // The login state is checked again because the token arrives asynchronously
                    // and the app may have logged in meanwhile.
                    if (Magnet.isLogin().not() && token.isNotBlank()) {
                        YLog.info(TAG, "retryUnionLogin: try login yy openId: $openId")
                        Magnet.login(openId, token, object : AuthCallback {
                            override fun onSuccess(yyUid: Long, ticket: String, isNewUser: Boolean) {
                                YLog.info(TAG, "retryUnionLogin onSuccess : yyUid: $yyUid isNewUser: $isNewUser")
                                pushBindThirdParty(openId, yyUid)
                            }

                            override fun onFail(reason: String?) {
                                YLog.info(TAG, "retryUnionLogin onFail : reason: $reason")
                                // A reason containing this marker text stops retrying: the hook
                                // receives code 2123 and the failure is reported at once; any
                                // other reason uses up one attempt.
                                if (reason?.contains("被封禁") == true) {
                                    onLoginFailForSpecialReason(2123)
                                    onLoginFail.invoke()
                                } else {
                                    retryUnionLogin(currentRetryTime + 1, maxRetryTime, onLoginFail)
                                }
                            }
                        })
                    } else if (Magnet.isLogin().not()) {
                        retryUnionLogin(currentRetryTime + 1, maxRetryTime, onLoginFail)
                    }
                }
            }
        }
    }

    /**
     * Empty by default; subclasses may override it to react to the special failure code.
     */
    open protected fun onLoginFailForSpecialReason(reason: Int) {
    }

    open protected fun pushBindThirdParty(openId: String, uid: Long) {
    }

    /**
     * Compares the third-party openId with the openId of the app account that is logged in; a
     * missing account or a different state leaves everything as it is.
     */
    protected open fun checkOpenId(onLoginFail: () -> Unit) {
        val openId = unionOpenId
        YLog.info(TAG, "synchronizeUnionLoginState: checkOpenId openId = $openId.")
        if (openId.isNullOrBlank()) {
            return
        }
        val state = Magnet.getCurrentState()
        if (state is LoggedInState) {
            val account = state.getAccountInfo()
            if (account != null) {
                val expectedOpenId = account.getOpenId()
                YLog.info(TAG, "synchronizeUnionLoginState: checkOpenId actualOpenId = $openId, expectOpenId = $expectedOpenId.")
                // On a mismatch the app logs out and retries directly, bypassing the throttle,
                // with up to four attempts (counts 0 through 3).
                if (expectedOpenId != openId) {
                    Magnet.logout()
                    retryUnionLogin(0, 3, onLoginFail)
                }
            }
        }
    }
}
