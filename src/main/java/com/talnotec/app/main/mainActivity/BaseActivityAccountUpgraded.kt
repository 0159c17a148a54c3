/*
 * Shows the upgrade dialog for the broadcast's role id, then cancels headerScopeRole, so launches
 * from later role broadcasts never run.
 */
package com.talnotec.app.main.mainActivity

import android.content.Intent
import kotlinx.coroutines.cancel

internal fun BaseActivity.handleAccountUpgraded(intent: Intent?) {
    val headerRoleId: String? = intent?.getStringExtra("header_role_id")
    // A missing extra is passed as the text "null", not empty.
    showHeaderRoleChangeDialog(true, headerRoleId.toString(), this)
    headerScopeRole.cancel()
}
