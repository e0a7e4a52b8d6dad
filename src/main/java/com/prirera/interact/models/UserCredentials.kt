package com.prirera.interact.models

/**
 * Username and password as typed into the local login form.
 */
class UserCredentials(val username: String?, val password: String?)
