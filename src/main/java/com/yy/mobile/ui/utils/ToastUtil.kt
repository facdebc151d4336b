package com.yy.mobile.ui.utils

import android.widget.Toast
import com.yy.mobile.util.activity.YYActivityManager

object ToastUtil {
    /**
     * Shows a short toast on the application's context; nothing before the app has handed it in.
     */
    @JvmStatic
    fun showToast(text: String) {
        val context = YYActivityManager.INSTANCE.application ?: return
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
