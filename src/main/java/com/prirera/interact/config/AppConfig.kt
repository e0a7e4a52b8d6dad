/*
 * Declares a singleton object that has no members.
 */
package com.prirera.interact.config

object AppConfig
