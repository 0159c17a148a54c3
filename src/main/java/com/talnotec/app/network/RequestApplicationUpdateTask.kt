/*
 * Shows an UpdateAppDialog with the given message when the context is an Activity that is not
 * finishing; otherwise it sets UpdateAppDialog.messageShown back to false.
 */
package com.talnotec.app.network

import android.app.Activity
import android.content.Context
import com.talnotec.app.dialogs.UpdateAppDialog

@Suppress("UNUSED_PARAMETER")
suspend fun requestApplicationUpdateTask(context: Context, message: String, interceptor: CustomHttpInterceptor) {
    if (context is Activity && !context.isFinishing) {
        UpdateAppDialog(context, message).show()
    } else {
        UpdateAppDialog.messageShown = false
    }
}
