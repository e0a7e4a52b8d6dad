/*
 * Handles timeline file downloads. It checks whether a file is cached or pending and copies a
 * cached file to downloads. It also starts downloads or cache fetches, which report to a receiver.
 */
package com.prirera.interact.interfaces

import com.prirera.interact.models.TimelineFile

interface IDownloadService {
    fun copyCachedToDownloads(file: TimelineFile): Boolean
    fun isPending(file: TimelineFile): Boolean
    fun isCached(file: TimelineFile): Boolean

    fun downloadFileTo(url: String, fileName: String, receiver: IDownloadResultReceiver)

    fun downloadFile(timelineFileJson: String, receiver: IDownloadResultReceiver)

    fun fetchToCache(timelineFileJson: String, receiver: IDownloadResultReceiver)
}
