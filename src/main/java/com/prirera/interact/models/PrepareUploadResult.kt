package com.prirera.interact.models

import com.prirera.interact.enums.PrepareUploadStatus
import java.io.File

/**
 * cachedFile is set only when status is OK.
 */
class PrepareUploadResult(val status: PrepareUploadStatus, val cachedFile: File?)
