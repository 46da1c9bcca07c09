/*
 * Runs the picture flow. The button requests storage permission through StoragePermissionHelper,
 * and a grant launches the system content picker. The chosen image is decoded, cropped to the
 * width and height in the arguments, saved as a new PNG in the app's external pictures folder and
 * handed back. These saved files are the ones UploadImageWorker later sends.
 */
package com.briverex.itime.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.briverex.itime.R
import com.briverex.itime.util.StoragePermissionHelper
import java.io.File

/** Picks an image (after storage permission), cuts it to the widget's size and returns its saved path ("path"). */
class WidgetPictureBackgroundFragment : Fragment() {

    /**
     * Registered as a field, while the fragment is being constructed, as the activity result API
     * requires. A null uri means the picker was cancelled, and then nothing happens.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) save(uri)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val button = Button(requireContext())
        button.setText(R.string.pick_picture)
        button.setOnClickListener {
            StoragePermissionHelper.requestStoragePermission(onGranted = { pickImage.launch("image/*") })
        }
        return button
    }

    private fun save(uri: Uri) {
        val activity = requireActivity()
        val source = activity.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
        // Scales the image to cover the target, then crops the centre. For example, an 800×400
        // image cut to 300×200 scales by 0.5 to 400×200, and 50 pixels are removed from each side.
        val picture = ThumbnailUtils.extractThumbnail(
            source, requireArguments().getInt("width"), requireArguments().getInt("height")
        )
        val dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val file = File(dir, "widget_${System.currentTimeMillis()}.png")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        activity.setResult(Activity.RESULT_OK, Intent().putExtra("path", file.absolutePath))
        activity.finish()
    }

    companion object {
        fun newInstance(width: Int, height: Int) =
            WidgetPictureBackgroundFragment().apply { arguments = Bundle().apply { putInt("width", width); putInt("height", height) } }
    }
}
