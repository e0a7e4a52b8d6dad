package com.prirera.interact.login.samllogin

import android.webkit.ValueCallback

import com.prirera.interact.api.ICallback

import java.util.regex.Matcher
import java.util.regex.Pattern

class SamlResult constructor(private val callback: ICallback<String>?) : ValueCallback<String> {

    // Replaces \uXXXX escape sequences with the characters they stand for
    private fun unescapeUnicode(result : String): String {
        val r = Pattern.compile("\\\\u(\\p{XDigit}{4})")
        val m = r.matcher(result)
        val buffer = StringBuffer(result.length)
        while (m.find() && null != m.group(1)) {
            val ch = m.group(1)!!.toInt(16)

            m.appendReplacement(buffer, Matcher.quoteReplacement(ch.toChar().toString()))
        }
        m.appendTail(buffer)

        return buffer.toString()
    }

    override fun onReceiveValue(result: String) {

        val adjustedResult = unescapeUnicode(result.replace("\\\"", "\""))
        val pattern = Pattern.compile("value=[\"']([^'\"]+)")

        val matcher = pattern.matcher(adjustedResult)
        // Without a match the callback is never called, so no token is delivered.
        if (matcher.find()) {
            val value = matcher.group(1)
            if (callback != null) {
                callback.call(value)
            }
        }
    }
}
