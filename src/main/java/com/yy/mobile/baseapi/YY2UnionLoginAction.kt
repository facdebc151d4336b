package com.yy.mobile.baseapi

import android.app.Activity

/**
 * What every partner app offers this app for its login.
 */
interface YY2UnionLoginAction {
    fun showLoginDialog(activity: Activity)
}
