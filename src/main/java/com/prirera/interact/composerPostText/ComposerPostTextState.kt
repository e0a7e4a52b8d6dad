package com.prirera.interact.composerPostText

/**
 * What the composer screen writes. The name travels in the "UI_state" intent extra and is read
 * back with valueOf.
 */
enum class ComposerPostTextState {
    TimelinePost,
    TimelineComment,
    BlogPostComment,
    BlogPostReplyToComment
}
