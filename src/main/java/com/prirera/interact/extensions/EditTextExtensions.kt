/*
 * Wraps TextWatcher so a caller passes one lambda that receives the new text on each change.
 */
package com.prirera.interact.extensions

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

fun EditText.onTextChanged(onTextChanged: (newText : String) -> Unit) {
    // Each call adds another watcher and none is removed here, so repeated calls on one EditText
    // make every lambda fire.
    this.addTextChangedListener(object : TextWatcher {
        override fun onTextChanged(text: CharSequence?, start: Int,
                                   before: Int, count: Int) {
            // A null CharSequence becomes the string "null", because toString on a null receiver
            // returns that.
            onTextChanged.invoke(text.toString())
        }
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    })
}
