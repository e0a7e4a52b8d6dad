package com.prirera.interact.composerPostText.viewimpls

/**
 * The two attachment lists of the composer: raster images and everything else.
 */
enum class FileType {
    Media,
    Document
}
