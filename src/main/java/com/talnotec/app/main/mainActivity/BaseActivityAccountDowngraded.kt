/*
 * Shows the downgrade dialog with the broadcast's role id, then cancels headerScopeRole, so this
 * activity handles no later role broadcast.
 */
package com.talnotec.app.main.mainActivity

import android.content.Intent
import kotlinx.coroutines.cancel

internal fun BaseActivity.handleAccountDowngraded(intent: Intent?) {
    val headerRoleId: String? = intent?.getStringExtra("header_role_id")
    // Same as handleAccountUpgraded apart from the flag; a missing extra becomes "null".
    showHeaderRoleChangeDialog(false, headerRoleId.toString(), this)
    headerScopeRole.cancel()
}
