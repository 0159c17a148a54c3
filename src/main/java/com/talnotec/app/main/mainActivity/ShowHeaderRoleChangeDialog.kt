/*
 * Builds an alert that cannot be cancelled: its title depends on upgraded and its message embeds
 * the role id. Back and outside taps cannot close it, so the restart button, which dismisses it
 * and calls BaseActivityActionWhenRoleIdChanged, is the only way out.
 */
package com.talnotec.app.main.mainActivity

import android.app.AlertDialog
import com.talnotec.app.R

internal fun showHeaderRoleChangeDialog(upgraded: Boolean, headerRoleId: String, activity: BaseActivity) {
    AlertDialog.Builder(activity)
        .setTitle(if (upgraded) R.string.role_changed_upgraded_title else R.string.role_changed_downgraded_title)
        .setMessage(activity.getString(R.string.role_changed_message, headerRoleId))
        .setCancelable(false)
        .setPositiveButton(R.string.role_changed_restart) { dialog, _ ->
            dialog.dismiss()
            BaseActivityActionWhenRoleIdChanged()
        }
        .create()
        .show()
}
