package com.talnotec.app.network

import android.app.Activity
import android.content.Context
import com.talnotec.app.dialogs.UpdateAppDialog

/**
 * Shows the update-required dialog with the server's message. Without an activity to show it on,
 * the message is shown on a later response.
 */
@Suppress("UNUSED_PARAMETER")
suspend fun requestApplicationUpdateTask(context: Context, message: String, interceptor: CustomHttpInterceptor) {
    if (context is Activity && !context.isFinishing) {
        UpdateAppDialog(context, message).show()
    } else {
        UpdateAppDialog.messageShown = false
    }
}
