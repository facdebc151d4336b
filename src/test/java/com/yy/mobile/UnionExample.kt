/*
 * Drives one Laotie-flavor run through union login and the partner actions under Robolectric, and
 * prints what each step produced instead of asserting it. It first sets up the activity manager,
 * the Magnet logger and a bus subscriber. It then hands the partner login to Sly and builds the
 * utility. The partner is logged in, synced and asked for its token. Finally the four actions are
 * started and the captured log is printed.
 */
package com.yy.mobile

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.unionyy.mobile.magnet.southpole.Magnet
import com.unionyy.mobile.spdt.Spdt
import com.unionyy.mobile.spdt.annotation.LaotieFlavor
import com.yy.mobile.baseapi.YY2PartnerLoginAction
import com.yy.mobile.bizmodel.login.union.Sly
import com.yy.mobile.bizmodel.login.union.`UnionLoginUtil$$SpdtFactory`
import com.yy.mobile.union.api.impl.UnionChannelActionImpl
import com.yy.mobile.union.api.impl.UnionH5ActionImpl
import com.yy.mobile.union.api.impl.UnionLogger
import com.yy.mobile.union.api.impl.UnionManageFollowActionImpl
import com.yy.mobile.union.api.impl.UnionPersonalSettingActionImpl
import com.yy.mobile.util.activity.YYActivityManager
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
import java.time.Duration

/**
 * One short run of every job, doing the host's part: `mvn -q test -Dtest=UnionExample`.
 */
@RunWith(RobolectricTestRunner::class)
class UnionExample {

    private fun describe(intent: Intent?) =
        intent?.let { i -> "${i.action} " + i.extras?.keySet()?.sorted()?.associateWith { i.extras?.get(it) } }

    @Test
    fun run() {
        val application = RuntimeEnvironment.getApplication()
        YYActivityManager.INSTANCE.init(application)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UnionLogger.install()
        val posted = ArrayList<Any>()
        // Registering for Any lets every event posted on the bus, of any type, into posted.
        AppEventBus.getDefault().register(Any::class.java).subscribe { posted.add(it) }

        // The factory picks the utility by Spdt's current flavor, so the flavor must be set before
        // create.
        Spdt.setFlavor(LaotieFlavor())
        val partner = PartnerLogin()
        // Handed in before the utility first reads it, because LaotieLoginUtil keeps whatever Sly
        // held at that first read.
        Sly.putActual(YY2PartnerLoginAction::class.java, partner)
        val util = `UnionLoginUtil$$SpdtFactory`().create()!!
        println("utility: ${util.javaClass.simpleName}")

        util.showLoginDialog(activity)
        println("showLoginDialog, partner logged out: dialog shown on ${partner.dialogShownOn}")

        partner.login("laotie-openid", "laotie-token")
        // Moves the clock three seconds on, the throttle span that UnionLoginUtilTest checks, so
        // this sync is not held back.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
        util.synchronizeUnionLoginState { println("onLoginFail") }
        // Runs the work the sync queued on the main looper before Magnet's state is printed.
        shadowOf(Looper.getMainLooper()).idle()
        println("synchronizeUnionLoginState, partner logged in: Magnet ${Magnet.getCurrentState().javaClass.simpleName}, isLogin = ${Magnet.isLogin()}")
        util.unionToken.subscribe({ println("unionToken: $it") }, { println("unionToken error: $it") })
        println("posted on the bus: $posted; latest toast: ${ShadowToast.getTextOfLatestToast()}")

        // joinChannel starts from the given activity, so its intent is read from the activity's
        // shadow. The other three actions start from the application and are read from its shadow.
        UnionChannelActionImpl.instance(1001L, 2002L).templateId(3L).token("channel-token").joinChannel(activity)
        println("joinChannel: ${describe(shadowOf(activity).nextStartedActivity)}")
        UnionH5ActionImpl().openH5("https://example.com/h5")
        println("openH5: ${describe(shadowOf(application).nextStartedActivity)}")
        UnionManageFollowActionImpl().enterManageFollow()
        println("enterManageFollow: ${describe(shadowOf(application).nextStartedActivity)}")
        UnionPersonalSettingActionImpl().enterPersonalSetting()
        println("enterPersonalSetting: ${describe(shadowOf(application).nextStartedActivity)}")

        println("log:")
        // Log priorities run from VERBOSE 2 to ERROR 6, so type minus 2 indexes "VDIWE". For
        // example, Log.INFO 4 gives I. Two framework tags are filtered out.
        ShadowLog.getLogs().filter { it.tag !in setOf("OverlayConfig", "LifecycleMonitor") }.forEach { println("  ${"VDIWE"[it.type - 2]}/${it.tag}: ${it.msg}") }
    }
}
