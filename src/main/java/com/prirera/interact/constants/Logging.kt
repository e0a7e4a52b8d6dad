/*
 * Declares a singleton object without any members.
 */
package com.prirera.interact.constants

object Logging
