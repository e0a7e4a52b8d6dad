/*
 * Declares a singleton object that holds no values.
 */
package com.prirera.interact.constants

object SecureTokenConst
