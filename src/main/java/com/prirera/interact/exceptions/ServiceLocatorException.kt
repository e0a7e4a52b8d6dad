/*
 * Carries only the caller's message, passed unchanged to Exception.
 */
package com.prirera.interact.exceptions

class ServiceLocatorException(message: String) : Exception(message)
