package com.talnotec.app.main.mainActivity

import android.content.Intent
import kotlinx.coroutines.cancel

internal fun BaseActivity.handleRoleIdChangedFalse(intent: Intent?) {
    val headerRoleId: String? = intent?.getStringExtra("header_role_id")
    // Same as the true handler apart from the flag; a missing extra becomes "null".
    showHeaderRoleChangeDialog(false, headerRoleId.toString(), this)
    headerScopeRole.cancel()
}
