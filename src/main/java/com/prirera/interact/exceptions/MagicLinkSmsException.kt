/*
 * Exception with no message; callers tell it apart by type.
 */
package com.prirera.interact.exceptions

class MagicLinkSmsException : Exception()
