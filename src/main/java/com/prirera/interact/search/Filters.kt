/*
 * Declares an empty singleton object with no members.
 */
package com.prirera.interact.search

object Filters
