/*
 * Declares a singleton object that has no members or behaviour.
 */
package com.prirera.interact.enums

object ImageSize
