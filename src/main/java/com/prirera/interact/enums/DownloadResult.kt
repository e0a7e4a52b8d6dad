package com.prirera.interact.enums

/**
 * The ordinal is sent as a ResultReceiver result code and mapped back with values()[code], so the
 * order of the constants must not change.
 */
enum class DownloadResult {
    Success,
    Failed,
    Cancelled
}
