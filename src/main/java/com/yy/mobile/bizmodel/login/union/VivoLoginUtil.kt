/*
 * Supplies a vivo-backed access token and login handling for the union login flow, using a vivo
 * login action that may be absent. unionToken first serves a token cached less than ten seconds
 * ago, then lets callers share a request already in progress, and otherwise starts a new
 * callback-based request to vivo. A lock on the instance guards the cache check and the shared
 * waiting subject. Once the vivo request succeeds, fails or is disposed, its outcome is passed to
 * the waiting callers and the slot is cleared. The remaining members map a vivo ban code to a
 * login-fail event and decide whether and how to show the login dialog.
 */
package com.yy.mobile.bizmodel.login.union

import android.app.Activity
import android.content.Context
import android.os.SystemClock

import com.unionyy.mobile.magnet.core.state.LoggedInState
import com.unionyy.mobile.magnet.core.state.NetworkErrorState
import com.unionyy.mobile.magnet.southpole.Magnet
import com.unionyy.mobile.spdt.annotation.SpdtActual
import com.unionyy.mobile.spdt.annotation.VivoLoginUtilExpect
import com.unionyy.mobile.vivo.api.OpenTokenCallback
import com.unionyy.mobile.vivo.api.YY2VVLoginAction
import com.yy.mobile.baseapi.YY2UnionLoginAction
import com.yy.mobile.bizmodel.accesstoken.AccessTokenInfo
import com.yy.mobile.bizmodel.login.ThirdType
import com.yy.mobile.AppEventBus
import com.yy.mobile.plugin.main.events.LoginFailEvent
import com.yy.mobile.ui.utils.ToastUtil
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.log.YLog
import com.garvato.core.CoreError

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference

@SpdtActual(ori = VivoLoginUtilExpect::class)
open class VivoLoginUtil : UnionLoginUtil() {
    /**
     * Resolved once, on first access and without locking; it can be null, and every member that
     * uses it has a fallback for that case.
     */
    private val actual by lazy(LazyThreadSafetyMode.NONE) {
        Sly.takeActual<YY2VVLoginAction>()
    }

    override val action: YY2UnionLoginAction? get() {
        return actual
    }

    companion object {
        // 10s
        private const val CacheTime = 10_000L
    }

    /**
     * Holds the elapsedRealtime time the token was stored, paired with the token; null means no
     * cached token.
     */
    private val cacheToken = AtomicReference<Pair<Long, AccessTokenInfo>>()
    /**
     * Non-null only while a vivo request is in progress, so callers arriving during that time can
     * wait for its result instead of starting another request.
     */
    @Volatile
    private var waitingResult: Subject<AccessTokenInfo>? = null

    override fun refreshToken() {
        // Dropping the cache makes the next unionToken call go to vivo again, unless a request is
        // already in progress.
        cacheToken.lazySet(null)
    }

    override val unionToken: Single<AccessTokenInfo> get() {
        return actual?.let {
            // 防止多线程调用造成队列数组错乱，先全局加锁
            synchronized(this) {
                // 10s缓存，直接有效
                val now = SystemClock.elapsedRealtime()
                // If a token was stored at 5,000 ms, a call at 14,000 ms gives 9,000 < 10,000 and
                // hits the cache; a call at 15,000 ms gives exactly 10,000, which is not less, so
                // the entry is cleared.
                cacheToken.get()?.let { pair ->
                    if (now - pair.first < CacheTime) {
                        YLog.info(TAG, "getToken: hit cache: token = ${pair.second}")
                        return Single.just(pair.second)
                    } else {
                        cacheToken.set(null)
                    }
                }

                // 有任务正在等待，复用该请求
                waitingResult?.let {
                    YLog.info(TAG, "getToken: wait the vivo result")
                    // firstOrError completes with the first token or error the BehaviorSubject
                    // receives, so a joining caller ends with the request already in progress.
                    return it.firstOrError()
                }
                YLog.info(TAG, "getToken: queue == null")
                // 建立临时等待的队列
                waitingResult = BehaviorSubject.create()
            }

            // Uses the current activity when there is one and falls back to the application
            // context otherwise.
            val ctx = YYActivityManager.INSTANCE.currentActivity ?: YYActivityManager.INSTANCE.application
            return Single.create<AccessTokenInfo> { emitter ->
                YLog.info(TAG, "getToken: try get token from vivo")
                it.getOpenAccessToken(ctx, object : OpenTokenCallback {
                    override fun onResult(openAccessToken: String?) {
                        YLog.info(TAG, "vivo token received = ${openAccessToken != null}")
                        if (openAccessToken != null) {
                            // The openId is taken from the Magnet logged-in state and becomes an
                            // empty string when YY is not logged in.
                            val openId = unionOpenId ?: ""
                            YLog.info(TAG, "vivo openId = $openId")
                            emitter.onSuccess(AccessTokenInfo(openId, openAccessToken))
                        } else {
                            emitter.onError(IllegalArgumentException("getUnionInfo from YY2VVLoginAction: token = $openAccessToken"))
                        }
                    }

                    override fun onFail(e: Exception) {
                        YLog.error(TAG, "getOpenAccessToken Fail: $e")
                        emitter.onError(e)
                    }
                })
            }.doOnDispose {
                // If the subscriber disposes, waiting callers receive a CancellationException and
                // the slot is cleared, so the next call starts a new request.
                YLog.info(TAG, "getToken: doOnDispose")
                // 给请求队列添加一个异常（主动取消）
                synchronized(this) {
                    this.waitingResult?.onError(CancellationException("Request was Disposed."))
                    this.waitingResult = null
                }
            }.doOnEvent { accessToken, t ->
                synchronized(this) {
                    // Runs for both success and error, before the result reaches downstream; a
                    // success is cached with a new timestamp and passed to waiting callers, and a
                    // failure is passed on as an error.
                    YLog.info(TAG, "getToken: doOnEvent token: $accessToken or error: $t")
                    if (accessToken != null) {
                        cacheToken.set(Pair(SystemClock.elapsedRealtime(), accessToken))
                        this.waitingResult?.onNext(accessToken)
                    } else {
                        this.waitingResult?.onError(t)
                    }
                    // 最终重置请求队列
                    this.waitingResult = null
                }
            }.observeOn(AndroidSchedulers.mainThread())
        } ?: run {
            // With no vivo action there is nothing to ask, so the Single fails at once.
            YLog.error(TAG, "No implement for YY2VVLoginAction")
            return Single.error(IllegalArgumentException("No implement for YY2VVLoginAction"))
        }
    }

    override val unionOpenId: String? get() {
        // Returns null unless Magnet is in the logged-in state.
        return (Magnet.getCurrentState() as? LoggedInState)?.getAccountInfo()?.getOpenId()
    }

    override fun onLoginFailForSpecialReason(reason: Int) {
        // Only reason 2123 is turned into a LoginFailEvent; every other reason is ignored.
        if (reason == 2123) {
            AppEventBus.getDefault()
                    .post(
                            LoginFailEvent(
                                    CoreError(
                                            CoreError.Domain.Auth,
                                            2123,
                                            "当前操作失败，您的账号已被vivo封禁，如有疑问请联系客服处理"
                                    ),
                                    ThirdType.None
                            )
                    )
        }
    }

    override fun isThirdPartyLogin(): Boolean {
        // Reports false when no vivo action exists.
        return actual?.isVivoLogin?:false
    }

    override fun pushBindThirdParty(openId: String, uid: Long) {
        actual?.bindAfterLogin(uid, Magnet.getWebToken())
    }

    override fun showLoginDialog(context: Context?) {
        // The checks run in a fixed order: already logged in, then network error, then no action;
        // each of these ends early.
        val state = Magnet.getCurrentState()
        if (state is LoggedInState) {
            YLog.info(TAG, "showLoginDialog but yy already login.")
            return
        }
        if (state is NetworkErrorState) {
            ToastUtil.showToast("网络不给力")
            return
        }
        val action = this.action
        YLog.info(TAG, "action value is $action")
        if (action == null) {
            ToastUtil.showToast("老哥你还没登录呢")
            return
        }
        val openId = unionOpenId
        YLog.info(TAG, "openId = $openId, yyIsLogin = ${Magnet.isLogin()}")
        // An existing vivo login is synced rather than shown as a dialog.
        if (isThirdPartyLogin()) {
            synchronizeUnionLoginState {
                YLog.info(TAG, "onLoginFail")
            }
        } else {
            // The given context is used only if it is an Activity; if neither it nor a current
            // activity exists, no dialog is shown.
            val ctx = context as? Activity ?: YYActivityManager.INSTANCE.currentActivity
            YLog.info(TAG, "ctx value is $ctx, context value is $context")
            if (ctx != null) {
                action.showLoginDialog(ctx)
            }
        }
    }
}
