/*
 * Event carrying post text plus a mutable list of attachment files that starts empty.
 */
package com.prirera.interact.events

import java.io.File

class PostPreviewEvent(val postText: String) {
    var attachments = ArrayList<File>()
}
