package com.prirera.interact.exceptions

/**
 * Posted on the bus when storing or reading a secure token fails; the message names the cause.
 */
class SecureTokenException(message: String) : Exception(message)
