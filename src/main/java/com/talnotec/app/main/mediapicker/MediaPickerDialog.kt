/*
 * Offers camera or gallery in a list dialog and reports the choice through MediaDialogCallback as
 * BUTTON_CAMERA or BUTTON_GALLERY. With a null activity nothing is shown. Cancel only dismisses
 * the dialog, and the callback is not called.
 */
package com.talnotec.app.main.mediapicker

import android.app.Activity
import android.app.AlertDialog
import com.talnotec.app.R

class MediaPickerDialog(
    private val activity: Activity?,
    private val mode: Int,
    private val callback: MediaDialogCallback
) {

    fun show() {
        val activity = activity ?: return
        val sources = arrayOf(
            activity.getString(R.string.media_picker_camera),
            activity.getString(R.string.media_picker_gallery)
        )
        AlertDialog.Builder(activity)
            .setTitle(R.string.media_picker_title)
            .setItems(sources) { dialog, which ->
                dialog.dismiss()
                // which is the list index, 0 for camera and 1 for gallery. It is mapped to the
                // constants, so a gallery tap reports 2, not 1.
                callback.onButtonClick(if (which == 0) BUTTON_CAMERA else BUTTON_GALLERY)
            }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .create()
            .show()
    }

    interface MediaDialogCallback {
        fun onButtonClick(id: Int)
    }

    companion object {
        const val BUTTON_CAMERA = 0
        const val BUTTON_GALLERY = 2
    }
}
