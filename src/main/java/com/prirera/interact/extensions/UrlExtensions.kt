package com.prirera.interact.extensions

import android.net.Uri
import java.util.regex.Pattern

// Replaces the first "&oldName=" or "?oldName=" in the URI with the new parameter name.
fun Uri.renameQuery(oldName: String, newName: String): Uri {
    val startPattern = "\\b(&|\\?)"
    var toReturn = this
    // Quoting makes oldName match literally, and group 1 keeps the separator. Example: "?a=1&b=2"
    // renamed from b to c gives "?a=1&c=2".
    val m = Pattern.compile("$startPattern(${Pattern.quote(oldName)}=)").matcher(this.toString())
    if (m.find() && m.group(0) != null && m.group(1) != null) {
        toReturn = Uri.parse(StringBuilder(this.toString()).replace(m.start(), m.start() + m.group(0).length, m.group(1) + newName + "=").toString())
    }
    return toReturn
}
