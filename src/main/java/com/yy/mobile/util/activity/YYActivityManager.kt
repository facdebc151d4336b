/*
 * Keeps the Application given to init and follows lifecycle callbacks to track the activity most
 * recently created or resumed. ToastUtil and PluginHelper read application, so they find null
 * until init runs.
 */
package com.yy.mobile.util.activity

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Holds the Application, handed in once at start-up, and tracks the Activity in front.
 */
class YYActivityManager private constructor() : Application.ActivityLifecycleCallbacks {

    companion object {
        @JvmField
        val INSTANCE = YYActivityManager()
    }

    var application: Application? = null
        private set

    var currentActivity: Activity? = null
        private set

    /**
     * Each call registers the callbacks again, so calling it twice with one application delivers
     * each lifecycle event twice.
     */
    fun init(application: Application) {
        this.application = application
        application.registerActivityLifecycleCallbacks(this)
    }

    /**
     * Set on creation as well as on resume, so an activity counts as current before it reaches
     * onResume.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Cleared only when the destroyed activity is still current, so destroying an older
        // activity keeps the newer one.
        if (currentActivity === activity) {
            currentActivity = null
        }
    }
}
