/*
 * Base for navigation targets built from a URL; perform does nothing unless overridden.
 */
package com.prirera.interact.navigation

import android.content.Context

abstract class SectionType(val url: String){

    var title: String? = null
    override fun toString() = "${javaClass.simpleName} $url"

    open fun perform(context: Context) {

    }
}
