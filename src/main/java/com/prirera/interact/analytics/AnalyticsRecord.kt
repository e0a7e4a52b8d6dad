/*
 * A plain holder of fourteen mutable string properties, each of which starts as an empty string.
 */
package com.prirera.interact.analytics

class AnalyticsRecord() {
    var label: String = ""
    var tag: String = ""
    var detail: String = ""
    var origin: String = ""
    var source: String = ""
    var target: String = ""
    var category: String = ""
    var action: String = ""
    var title: String = ""
    var value: String = ""
    var key: String = ""
    var kindLabel: String = ""
    var extra: String = ""
    var note: String = ""
}
