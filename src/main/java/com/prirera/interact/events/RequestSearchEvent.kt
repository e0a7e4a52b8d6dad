/*
 * Value event holding a search query; data class equality compares only the query.
 */
package com.prirera.interact.events

data class RequestSearchEvent(val query: String)
