// Stand-ins for the partner apps' login actions, which the host hands in through Sly: each holds
// whether its user is logged in, with their openid and token, and records the login dialog it was
// asked to show.
package partner

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.unionyy.mobile.vivo.api.OpenTokenCallback
import com.unionyy.mobile.vivo.api.YY2VVLoginAction
import com.yy.mobile.baseapi.YY2PartnerLoginAction
import com.yy.mobile.miapi.YY2MILoginAction

/** The Laotie and MeiPai apps' login. */
open class PartnerLogin : YY2PartnerLoginAction {
    override var openId: String? = null
    override var token: String? = null
    var dialogShownOn: Activity? = null

    fun login(openId: String, token: String) {
        this.openId = openId
        this.token = token
    }

    fun logout() {
        openId = null
        token = null
    }

    override fun showLoginDialog(activity: Activity) {
        dialogShownOn = activity
    }
}

class XiaomiPartnerLogin : PartnerLogin(), YY2MILoginAction {
    override val zbid: String?
        get() = openId
}

/** vivo's login: the token comes later, on the main looper. */
class VivoPartnerLogin : PartnerLogin(), YY2VVLoginAction {
    var tokenRequests = 0
    var boundUid: Long? = null
    var boundWebToken: String? = null

    override val isVivoLogin: Boolean
        get() = openId != null

    override fun getOpenAccessToken(context: Context?, callback: OpenTokenCallback) {
        tokenRequests++
        Handler(Looper.getMainLooper()).post {
            val token = token
            if (token == null) callback.onFail(IllegalStateException("vivo user not logged in")) else callback.onResult(token)
        }
    }

    override fun bindAfterLogin(uid: Long, webToken: String?) {
        boundUid = uid
        boundWebToken = webToken
    }
}
