/*
 * Declares a singleton object whose body is empty.
 */
package com.prirera.interact.constants

object ScreenNames
