/*
 * Checks how the union login utility that the factory picks for a flavor behaves, run against the
 * stub partners and the stub Magnet. It covers showing the partner's dialog, carrying the
 * partner's login into Magnet, retrying and reporting failures, and serving the union token. Each
 * test starts with Magnet logged out and accepting logins, all three partner logins handed in
 * through Sly, and the clock an hour past any earlier sync. Failures are seen three ways: the
 * count in failed, the LoginFailEvents collected from the bus, and the retry lines logged under
 * LoginUtil.
 */
package com.yy.mobile.bizmodel.login.union

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import com.unionyy.mobile.magnet.core.state.LoggedInState
import com.unionyy.mobile.magnet.southpole.Magnet
import com.unionyy.mobile.spdt.Spdt
import com.unionyy.mobile.spdt.annotation.LaotieFlavor
import com.unionyy.mobile.spdt.annotation.MeipaiFlavor
import com.unionyy.mobile.spdt.annotation.VivoFlavor
import com.unionyy.mobile.spdt.annotation.XiaomiFlavor
import com.unionyy.mobile.vivo.api.YY2VVLoginAction
import com.yy.mobile.AppEventBus
import com.yy.mobile.baseapi.YY2PartnerLoginAction
import com.yy.mobile.miapi.YY2MILoginAction
import com.yy.mobile.plugin.main.events.LoginFailEvent
import com.yy.mobile.util.activity.YYActivityManager
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import partner.PartnerLogin
import partner.VivoPartnerLogin
import partner.XiaomiPartnerLogin
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UnionLoginUtilTest {
    companion object {
        // The throttle stamp outlives each test while Robolectric's clock starts anew.
        private var clock = 0L
    }

    private val laotie = PartnerLogin()
    private val vivo = VivoPartnerLogin()
    private val xiaomi = XiaomiPartnerLogin()
    private val events = ArrayList<LoginFailEvent>()
    /**
     * JUnit makes a new instance for each test, and tearDown disposes this subscription, so events
     * holds only the current test's posts.
     */
    private val disposable = AppEventBus.getDefault().register(LoginFailEvent::class.java).subscribe { events.add(it) }
    private var failed = 0

    @Before
    fun setUp() {
        YYActivityManager.INSTANCE.init(RuntimeEnvironment.getApplication())
        Magnet.logout()
        // The stub Magnet is a single object that keeps its state across tests, so a refusal left
        // by an earlier test is cleared here.
        Magnet.refuseReason = null
        Sly.putActual(YY2PartnerLoginAction::class.java, laotie)
        Sly.putActual(YY2VVLoginAction::class.java, vivo)
        Sly.putActual(YY2MILoginAction::class.java, xiaomi)
        passThrottle()
    }

    @After
    fun tearDown() {
        disposable.dispose()
        RxJavaPlugins.reset()
    }

    /**
     * Adds an hour to the shared stamp and moves Robolectric's clock to exactly that value, so
     * each sync lands an hour past any earlier one. For example, with the stamp at 3,600,000 and
     * elapsedRealtime 100, the clock advances by 3,599,900.
     */
    private fun passThrottle() {
        clock += 3_600_000
        ShadowSystemClock.advanceBy(Duration.ofMillis(clock - SystemClock.elapsedRealtime()))
    }

    /**
     * Sets the flavor first because the factory chooses by Spdt's current flavor. A flavor it does
     * not know yields null.
     */
    private fun util(flavor: Any): UnionLoginUtil? {
        Spdt.setFlavor(flavor)
        return `UnionLoginUtil$$SpdtFactory`().create()
    }

    private fun sync(util: UnionLoginUtil) {
        util.synchronizeUnionLoginState { failed++ }
        // Idling the main looper lets the work the sync posted there finish before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun loggedInOpenId() = (Magnet.getCurrentState() as? LoggedInState)?.getAccountInfo()?.getOpenId()

    /**
     * Counts failed attempts only, as the lines that start with "retryUnionLogin onFail" under the
     * LoginUtil tag.
     */
    private fun loginAttempts() = ShadowLog.getLogsForTag("LoginUtil").count { it.msg.startsWith("retryUnionLogin onFail") }

    @Test
    fun factoryPicksTheFlavorsUtility() {
        assertTrue(util(LaotieFlavor()) is LaotieLoginUtil)
        assertTrue(util(VivoFlavor()) is VivoLoginUtil)
        assertTrue(util(XiaomiFlavor()) is XiaoMiLoginUtil)
        assertTrue(util(MeipaiFlavor()) is MeiPaiLoginUtil)
        assertNull(util(Any()))
    }

    @Test
    fun showLoginDialogShowsThePartnersDialogOnAnActivity() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        util(LaotieFlavor())!!.showLoginDialog(controller.get())
        assertSame(controller.get(), laotie.dialogShownOn)
        // Given the application instead of an activity, the vivo utility still reaches the live
        // activity that YYActivityManager holds as current.
        util(VivoFlavor())!!.showLoginDialog(RuntimeEnvironment.getApplication())
        assertSame(controller.get(), vivo.dialogShownOn)

        // Destroying the activity clears YYActivityManager's current activity, so after this a
        // null argument leaves no activity to show a dialog on.
        controller.destroy()
        laotie.dialogShownOn = null
        vivo.dialogShownOn = null
        util(MeipaiFlavor())!!.showLoginDialog(null)
        util(VivoFlavor())!!.showLoginDialog(null)
        assertNull(laotie.dialogShownOn)
        assertNull(vivo.dialogShownOn)
    }

    @Test
    fun showLoginDialogStopsWhenLoggedInOfflineOrWithoutPartner() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        for (flavor in listOf(LaotieFlavor(), VivoFlavor())) {
            Magnet.networkError()
            util(flavor)!!.showLoginDialog(activity)
            assertEquals("网络不给力", ShadowToast.getTextOfLatestToast())
            Magnet.logout()
        }
        // Taking the actuals back reaches only utilities created afterwards, which is why each
        // iteration calls util again.
        Sly.putActual(YY2PartnerLoginAction::class.java, null)
        Sly.putActual(YY2VVLoginAction::class.java, null)
        for (flavor in listOf(LaotieFlavor(), VivoFlavor())) {
            ShadowToast.reset()
            util(flavor)!!.showLoginDialog(activity)
            assertEquals("老哥你还没登录呢", ShadowToast.getTextOfLatestToast())
        }
        Magnet.login("someone", "token", NoCallback)
        ShadowToast.reset()
        util(LaotieFlavor())!!.showLoginDialog(activity)
        util(VivoFlavor())!!.showLoginDialog(activity)
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun showLoginDialogSyncsWhenThePartnerIsLoggedIn() {
        laotie.login("laotie-user", "laotie-token")
        util(LaotieFlavor())!!.showLoginDialog(null)
        assertEquals("laotie-user", loggedInOpenId())
        assertNull(laotie.dialogShownOn)
    }

    @Test
    fun syncLogsTheAppInWithThePartnersToken() {
        laotie.login("laotie-user", "laotie-token")
        sync(util(LaotieFlavor())!!)
        assertEquals("laotie-user", loggedInOpenId())
    }

    @Test
    fun vivoSyncBindsAfterLogin() {
        vivo.login("vivo-user", "vivo-token")
        sync(util(VivoFlavor())!!)
        assertTrue(Magnet.isLogin())
        assertEquals((Magnet.getCurrentState() as LoggedInState).getAccountInfo()!!.uid, vivo.boundUid)
        assertEquals(Magnet.getWebToken(), vivo.boundWebToken)
    }

    @Test
    fun syncFollowsThePartnersLogoutAndAccount() {
        Magnet.login("old-user", "token", NoCallback)
        val util = util(LaotieFlavor())!!
        sync(util)
        assertFalse(Magnet.isLogin())

        Magnet.login("old-user", "token", NoCallback)
        laotie.login("new-user", "new-token")
        passThrottle()
        sync(util)
        assertEquals("new-user", loggedInOpenId())
    }

    @Test
    fun syncIsThrottledForThreeSeconds() {
        laotie.login("laotie-user", "laotie-token")
        val util = util(LaotieFlavor())!!
        Magnet.login("laotie-user", "token", NoCallback)
        sync(util)
        laotie.logout()
        ShadowSystemClock.advanceBy(Duration.ofMillis(2_999))
        sync(util)
        assertTrue(Magnet.isLogin())
        ShadowSystemClock.advanceBy(Duration.ofMillis(1))
        sync(util)
        assertFalse(Magnet.isLogin())
    }

    @Test
    fun refusedLoginRetriesThenPostsFailure() {
        laotie.login("laotie-user", "laotie-token")
        Magnet.refuseReason = "server busy"
        sync(util(LaotieFlavor())!!)
        assertEquals(2, loginAttempts())
        assertEquals(listOf(2003), events.map { it.error.code })
        assertEquals(1, failed)
    }

    @Test
    fun mismatchedAccountRetriesFourTimes() {
        laotie.login("new-user", "new-token")
        Magnet.login("old-user", "token", NoCallback)
        Magnet.refuseReason = "server busy"
        sync(util(LaotieFlavor())!!)
        assertEquals(4, loginAttempts())
        assertEquals(1, failed)
    }

    @Test
    fun bannedLoginStopsRetrying() {
        Magnet.refuseReason = "账号被封禁"
        laotie.login("laotie-user", "laotie-token")
        sync(util(LaotieFlavor())!!)
        assertEquals(1, loginAttempts())
        assertEquals(1, failed)
        assertTrue(events.isEmpty())

        vivo.login("vivo-user", "vivo-token")
        // The throttle stamp is shared across utility instances, so the vivo sync also needs the
        // clock moved on.
        passThrottle()
        sync(util(VivoFlavor())!!)
        assertEquals(2, loginAttempts())
        assertEquals(2, failed)
        assertEquals(listOf(2123), events.map { it.error.code })
    }

    @Test
    fun xiaomiNeverSyncs() {
        xiaomi.login("mi-user", "mi-token")
        sync(util(XiaomiFlavor())!!)
        assertFalse(Magnet.isLogin())
    }

    @Test
    fun vivoTokenIsCachedSharedAndRefreshed() {
        vivo.login("vivo-user", "vivo-token")
        val util = util(VivoFlavor())!!
        val first = util.unionToken.test()
        val second = util.unionToken.test()
        shadowOf(Looper.getMainLooper()).idle()
        first.assertValue { it.token == "vivo-token" }
        second.assertValue { it.token == "vivo-token" }
        assertEquals(1, vivo.tokenRequests)

        ShadowSystemClock.advanceBy(Duration.ofMillis(9_999))
        // Passes without idling because the cached token is emitted at once.
        util.unionToken.test().assertValueCount(1)
        assertEquals(1, vivo.tokenRequests)
        ShadowSystemClock.advanceBy(Duration.ofMillis(1))
        util.unionToken.test()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, vivo.tokenRequests)

        util.refreshToken()
        util.unionToken.test()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, vivo.tokenRequests)
    }

    @Test
    fun vivoTokenFailureIsAnError() {
        val token = util(VivoFlavor())!!.unionToken.test()
        shadowOf(Looper.getMainLooper()).idle()
        token.assertError(IllegalStateException::class.java)
    }

    @Test
    fun xiaomiTokenNeedsTheAppLoggedIn() {
        // Runs work scheduled on the io scheduler on the calling thread, so the result is ready
        // after idling. RxJavaPlugins.reset in tearDown undoes this.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        xiaomi.login("mi-user", "mi-token")
        val util = util(XiaomiFlavor())!!
        // The Xiaomi token errors while Magnet is logged out. Once Magnet is logged in, it carries
        // the partner's zbid as openId together with the partner's token.
        val out = util.unionToken.test()
        shadowOf(Looper.getMainLooper()).idle()
        out.assertError(RuntimeException::class.java)

        Magnet.login("mi-user", "token", NoCallback)
        val token = util.unionToken.test()
        shadowOf(Looper.getMainLooper()).idle()
        token.assertValue { it.openId == "mi-user" && it.token == "mi-token" }
    }

    /**
     * Ignores the outcome; it is for logins a test makes only to put Magnet in a state.
     */
    private object NoCallback : com.unionyy.mobile.magnet.core.login.AuthCallback {
        override fun onSuccess(yyUid: Long, ticket: String, isNewUser: Boolean) {}
        override fun onFail(reason: String?) {}
    }
}
