/*
 * Callback for a download result plus extras, where extras may be null.
 */
package com.prirera.interact.interfaces

import android.os.Bundle
import com.prirera.interact.enums.DownloadResult

interface IDownloadResultReceiver {
    fun onDownloadResult(result: DownloadResult, extras: Bundle?)
}
