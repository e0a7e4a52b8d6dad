package com.prirera.interact.interfaces

import android.net.Uri
import com.prirera.interact.models.PrepareUploadResult

interface IUploadService {
    /**
     * Accepts a null uri; the result is always a PrepareUploadResult.
     */
    fun prepareUpload(uri: Uri?): PrepareUploadResult

    fun uploadFilesTo(uris: List<Any>, path: String, receiver: IUploadResultReceiver)

    fun uploadBatch(paths: List<Any>, batchSize: Int, fragmentSize: Int, receiver: IUploadResultReceiver)

    fun uploadFile(path: String, receiver: IUploadResultReceiver)
}
