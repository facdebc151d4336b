package com.yy.mobile.plugin.main.events

import com.garvato.core.CoreError
import com.yy.mobile.bizmodel.login.ThirdType

/**
 * Posted on the event bus when logging in fails.
 */
data class LoginFailEvent(val error: CoreError, val thirdType: ThirdType)
