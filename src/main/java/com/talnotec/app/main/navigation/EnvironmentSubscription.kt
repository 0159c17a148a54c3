/*
 * Forwards the result of an environment request to a
 * NavigationDrawerProvider.EnvironmentFetchResult callback. A response passes straight through to
 * onSuccess. On error, one fresh UUID goes into both the message given to the callback and the
 * Firebase report, so the two can be matched. A lost connection shows a snackbar and does not call
 * the callback.
 */
package com.talnotec.app.main.navigation

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.R
import com.talnotec.app.data.models.response.main.EnvironmentResponse
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.utility.SnackbarHelper
import com.talnotec.app.utility.Utils
import java.util.UUID

class EnvironmentSubscription(private val callback: NavigationDrawerProvider.EnvironmentFetchResult) :
    CustomObserver<EnvironmentResponse>() {
    override fun onNext(environmentResponse: EnvironmentResponse) {
        callback.onSuccess(environmentResponse)
    }

    override fun onCustomError(e: Throwable?) {
        val uuid = UUID.randomUUID().toString()
        // A null error still gets reported to Firebase, but the callback is not told.
        e?.let {
            callback.onError(it, Utils.errorMessageWithUuid(it, uuid, "default_message_error_uuid"))
        }
        Utils.sendExceptionDetailsToFirebase(e, uuid, "getEnvironment-NavigationDrawerProvider")
    }

    override fun onNoNetworkConnection() {
        val context = TalnoTecApp.CurrentContext
        SnackbarHelper(context)
                .showSnackBarWithText(context.getString(R.string.snackbar_no_internet))
    }

    override fun onCompleted() {
        //do nothing
    }
}
