/*
 * Exposes ImageHelper's picked-image handling as IImageHelperService, returning a downsampled,
 * upright bitmap or a cache-copy Uri.
 */
package com.prirera.interact.helpers

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

class ImageHelperService : IImageHelperService {
    override fun loadBitmap(context: Context, selectedImage: Uri): Bitmap {
        return ImageHelper.decodeScaledBitmap(context, selectedImage)
    }

    override fun resolveUri(context: Context, selectedImage: Uri): Uri {
        return ImageHelper.getSafeImageUri(context, selectedImage)
    }
}
