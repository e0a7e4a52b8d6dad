/*
 * Lets the user crop an image whose URI arrives in the "image_uri" extra, and hands the result
 * back to the caller through setResult. onCreate reads the URI, turns on hardware acceleration
 * before inflating the layout, loads the image into the CropImageView and wires the two buttons.
 * OK goes through returnCroppedImage, which writes the crop to the cache and puts a
 * content-provider URI in the result intent's data. Cancel returns RESULT_CANCELED with no data.
 */
package com.prirera.interact.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import com.prirera.interact.R
import com.prirera.interact.extensions.getContentProviderUri
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.views.CropImageView

/**
 * Crops the image passed in the intent and returns the cropped image
 */
class CropImageActivity : BaseActivity() {
    /**
     * Stays null if the caller left out the extra, and is handed to setImageURI as it is.
     */
    private var imageUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        imageUri = intent.getParcelableExtra("image_uri")

        // The flag is set before setContentView, so the crop view is drawn with hardware
        // acceleration from its first frame.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        setContentView(R.layout.activity_crop_image)

        val cropView = findViewById<CropImageView>(R.id.crop_image_view)
        cropView.setImageURI(imageUri)

        findViewById<Button>(R.id.crop_image_cancel).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        findViewById<Button>(R.id.crop_image_ok).setOnClickListener {
            returnCroppedImage()
        }
    }


    // Saves the cropped image to a temp file and returns the
    //  uri to that file
    private fun returnCroppedImage() {
        val croppedBitmap = findViewById<CropImageView>(R.id.crop_image_view).crop()

        val tempFile = ImageHelper.saveBitmapToCache(croppedBitmap)

        // Turns the cache file into a URI through getContentProviderUri, so the caller gets a URI
        // instead of the file object.
        val uri = getContentProviderUri(tempFile)

        val intent = Intent().apply {
            data = uri
        }
        // The caller finds the cropped image in the result intent's data, alongside RESULT_OK.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object
}
