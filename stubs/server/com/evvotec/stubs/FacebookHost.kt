// Part of the host-side stand-ins: Facebook's login service. The app's LoginButton (the real Facebook SDK) starts
// FacebookActivity for a result, which on a device opens Facebook to sign the person in; here the person's answer
// comes back as Facebook's login screen returns it: a LoginClient.Result for the SDK's own request, with an access
// token for one of the accounts Facebook knows (seed "facebook_accounts"), or a cancel.
package com.evvotec.stubs

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import com.facebook.login.LoginClient
import org.robolectric.Shadows.shadowOf

object FacebookHost {
    // LoginFragment's keys (internal to the SDK's Kotlin, public constants in its bytecode)
    private const val REQUEST_KEY = "com.facebook.LoginFragment:Request"
    private const val EXTRA_REQUEST = "request"
    private const val RESULT_KEY = "com.facebook.LoginFragment:Result"

    /** Answers the Facebook login the activity started: signed in as [uid] (null: the person cancels). */
    fun answer(activity: Activity, uid: String? = ApiServer.state.data.objects("facebook_accounts").first().str("uid")) {
        val shadow = shadowOf(activity)
        val started = generateSequence { shadow.nextStartedActivityForResult }
            .firstOrNull { it.intent.component?.className == FacebookActivity::class.java.name }
            ?: error("no Facebook login was started")
        val request = started.intent.getBundleExtra(REQUEST_KEY)!!.getParcelable<LoginClient.Request>(EXTRA_REQUEST)!!
        val account = ApiServer.state.data.objects("facebook_accounts").firstOrNull { it.str("uid") == uid }
        val result = if (account == null) LoginClient.Result.createCancelResult(request, "User canceled log in.")
        else LoginClient.Result.createTokenResult(request, AccessToken(
            account.str("access_token")!!, FacebookSdk.getApplicationId(), account.str("uid")!!,
            request.permissions, null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null))
        shadow.receiveResult(started.intent, if (account == null) Activity.RESULT_CANCELED else Activity.RESULT_OK,
            Intent().putExtra(RESULT_KEY, result))
    }
}
