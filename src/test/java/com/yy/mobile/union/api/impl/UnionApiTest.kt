/*
 * Checks that the four union action implementations turn each call into the expected intent,
 * started through the Small stub. It also checks that a start that fails ends in an error log
 * instead of an exception, and that Magnet's log lines reach YLog once UnionLogger is installed.
 * Every test starts with Small not set up.
 */
package com.yy.mobile.union.api.impl

import android.app.Activity
import android.util.Log
import com.unionyy.mobile.magnet.core.login.AuthCallback
import com.unionyy.mobile.magnet.southpole.Magnet
import com.yy.android.small.Small
import com.yy.mobile.util.activity.YYActivityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class UnionApiTest {
    private val application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        YYActivityManager.INSTANCE.init(application)
        // Small is a single object that keeps its context across tests. Clearing it makes each
        // test set it up anew, which the personal-setting test's loading log depends on.
        Small.context = null
    }

    /**
     * Pairs each entry's priority with its message, e.g. Log.INFO with "enterPersonalSetting: is
     * loading".
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.type to it.msg }

    @Test
    fun joinChannelStartsTheChannelFromTheActivity() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val info = hashMapOf("k" to "v")
        UnionChannelActionImpl.instance(1L, 2L).templateId(3L).token("t").recommend(4).thumb("u")
            .anchorUid(5L).from(6).extendInfo(info).joinChannel(activity)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("MAIN_ACTIVITY_ON_NEW_INTENT", intent.action)
        val extras = intent.extras!!
        assertEquals(1L, extras.getLong("channel_sid"))
        assertEquals(2L, extras.getLong("channel_ssid"))
        assertEquals("3", extras.getString("channel_templateId"))
        assertEquals("u", extras.getString("channel_screenshot_url"))
        assertEquals("t", extras.getString("token"))
        assertEquals(4, extras.getInt("recommed"))
        assertEquals(5L, extras.getLong("channel_anchor_uid"))
        assertEquals(6, extras.getInt("channel_from"))
        assertEquals(info, extras.getSerializable("channel_stream_info"))
        assertEquals("Fuck", extras.getString("KEY"))
    }

    @Test
    fun openH5StartsTheH5Page() {
        UnionH5ActionImpl().openH5("https://example.com/page")
        // With no activity involved, the start is recorded on the application's shadow.
        val intent = shadowOf(application).nextStartedActivity
        assertEquals("START_H5_ACTIVITY", intent.action)
        assertEquals("https://example.com/page", intent.getStringExtra("target_h5_url"))
    }

    @Test
    fun enterManageFollowStartsThePersonalCenter() {
        UnionManageFollowActionImpl().enterManageFollow()
        assertEquals("START_PERSONAL_CENTER", shadowOf(application).nextStartedActivity.action)
    }

    @Test
    fun enterPersonalSettingNavigatesToSettingsAfterLoading() {
        UnionPersonalSettingActionImpl().enterPersonalSetting()
        val intent = shadowOf(application).nextStartedActivity
        assertEquals("ACTION_KEY_NAVIGATION", intent.action)
        assertEquals("/PersonalCenter/Setting", intent.getStringExtra("TO_URL"))
        assertEquals(Log.INFO to "enterPersonalSetting: is loading", logs("UnionPersonalSettingActionImpl").first())
    }

    @Test
    fun aStartThatFailsReachesOnError() {
        // checkActivities(true) makes the shadow application throw for intents that no activity
        // resolves, so both starts fail. The tests expect error lines instead and nothing recorded
        // as started.
        shadowOf(application).checkActivities(true)
        UnionManageFollowActionImpl().enterManageFollow()
        UnionPersonalSettingActionImpl().enterPersonalSetting()
        assertTrue(logs("UnionManageFollowActionImpl").any { it.first == Log.ERROR && it.second == "enterManageFollow: error = START_PERSONAL_CENTER" })
        assertTrue(logs("UnionPersonalSettingActionImpl").any { it.first == Log.ERROR })
        assertEquals(null, shadowOf(application).nextStartedActivity)
    }

    @Test
    fun magnetLogsReachYLog() {
        // Expects Magnet's logs to reach YLog under the Magnet tag in the order debug, error,
        // info: the login's attempt line, its refusal, then the logout.
        UnionLogger.install()
        Magnet.refuseReason = "refused"
        Magnet.login("user", "token", object : AuthCallback {
            override fun onSuccess(yyUid: Long, ticket: String, isNewUser: Boolean) {}
            override fun onFail(reason: String?) {}
        })
        // Cleared here because refuseReason stays on the shared Magnet object after this test.
        Magnet.refuseReason = null
        Magnet.logout()
        assertEquals(listOf(Log.DEBUG, Log.ERROR, Log.INFO), logs("Magnet").map { it.first })
    }
}
