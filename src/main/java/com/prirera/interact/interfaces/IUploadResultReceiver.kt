/*
 * Callback for an upload result, reusing the DownloadResult type, with nullable extras.
 */
package com.prirera.interact.interfaces

import android.os.Bundle
import com.prirera.interact.enums.DownloadResult

interface IUploadResultReceiver {
    fun onUploadResult(result: DownloadResult, extras: Bundle?)
}
