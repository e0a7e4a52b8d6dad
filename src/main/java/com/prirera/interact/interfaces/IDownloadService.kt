package com.prirera.interact.interfaces

import com.prirera.interact.models.TimelineFile

interface IDownloadService {
    fun canDownload(file: TimelineFile): Boolean
    fun isDownloaded(file: TimelineFile): Boolean
    fun isDownloading(file: TimelineFile): Boolean

    /**
     * Each download reports its outcome through the given receiver, not a return value.
     */
    fun downloadFileTo(url: String, fileName: String, receiver: IDownloadResultReceiver)

    fun downloadFile(url: String, receiver: IDownloadResultReceiver)

    fun resumeDownload(url: String, receiver: IDownloadResultReceiver)
}
