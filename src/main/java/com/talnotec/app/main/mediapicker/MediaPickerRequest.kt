package com.talnotec.app.main.mediapicker

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import com.talnotec.app.TalnoTecApp
import java.io.File

/**
 * Starts the camera (TYPE_CAMERA) or the gallery (TYPE_GALLERY) for a picture; the fragment gets
 * the result in onActivityResult and reads it with getResult.
 */
class MediaPickerRequest(private val type: Int) {

    @Suppress("DEPRECATION")
    fun start(fragment: Fragment, requestCode: Int) {
        val intent = if (type == TYPE_CAMERA) {
            // Without EXTRA_OUTPUT the camera app returns a small bitmap in the extra "data".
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

        /**
         * The picked picture copied into the app's cache, as a file:// URI (so its path is a
         * file the app can upload). A gallery result is copied from its content URI, a camera
         * result written from its bitmap. Uri.EMPTY when the result holds no picture.
         */
        @Suppress("DEPRECATION")
        @JvmStatic
        fun getResult(data: Intent?): Uri {
            val context = TalnoTecApp.getInstance()
            val file = File(context.cacheDir, "picked_${System.currentTimeMillis()}.jpg")
            val pickedUri = data?.data
            val bitmap = data?.getParcelableExtra<Bitmap>("data")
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
