/*
 * Launches the camera or a gallery picker for an image and turns the returned intent into a file
 * Uri in the app cache. start chooses the intent from type, and any type other than TYPE_CAMERA
 * opens the content picker. getResult is then called with the result data.
 */
package com.talnotec.app.main.mediapicker

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import com.talnotec.app.TalnoTecApp
import java.io.File

class MediaPickerRequest(private val type: Int) {

    @Suppress("DEPRECATION")
    fun start(fragment: Fragment, requestCode: Int) {
        val intent = if (type == TYPE_CAMERA) {
            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        } else {
            Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
        }
        fragment.startActivityForResult(intent, requestCode)
    }

    companion object {
        const val TYPE_GALLERY = 2
        const val TYPE_CAMERA = 3

        @Suppress("DEPRECATION")
        @JvmStatic
        fun getResult(data: Intent?): Uri {
            val context = TalnoTecApp.getInstance()
            // The millisecond timestamp gives each pick its own file. Nothing here deletes earlier
            // files.
            val file = File(context.cacheDir, "picked_${System.currentTimeMillis()}.jpg")
            val pickedUri = data?.data
            val bitmap = data?.getParcelableExtra<Bitmap>("data")
            // A content Uri from the picker is copied byte for byte. Otherwise a bitmap in the
            // "data" extra is saved as JPEG at quality 90. When neither is present, or the Uri
            // cannot be opened, the result is Uri.EMPTY.
            when {
                pickedUri != null -> {
                    val input = context.contentResolver.openInputStream(pickedUri) ?: return Uri.EMPTY
                    input.use { source -> file.outputStream().use { source.copyTo(it) } }
                }
                bitmap != null -> file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                else -> return Uri.EMPTY
            }
            return Uri.fromFile(file)
        }
    }
}
