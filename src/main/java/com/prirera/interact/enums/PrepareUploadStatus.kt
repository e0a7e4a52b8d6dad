package com.prirera.interact.enums

/**
 * Outcome of copying a picked file into the upload cache.
 */
enum class PrepareUploadStatus {
    OK,
    TooLarge,
    OpenFailed
}
