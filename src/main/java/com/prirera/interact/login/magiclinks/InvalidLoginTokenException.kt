package com.prirera.interact.login.magiclinks

/**
 * The server refused the login token (invalid_grant), so a new magic link is needed.
 */
class InvalidLoginTokenException : Exception()
