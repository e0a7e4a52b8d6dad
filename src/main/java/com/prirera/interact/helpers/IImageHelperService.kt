/*
 * Declares how to resolve an image Uri and load that image as a Bitmap.
 */
package com.prirera.interact.helpers

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

interface IImageHelperService{
    fun resolveUri(context: Context, uri: Uri):Uri
    fun loadBitmap(context: Context, uri: Uri):Bitmap
}
