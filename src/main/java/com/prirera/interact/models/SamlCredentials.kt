package com.prirera.interact.models

/**
 * The SAML provider chosen for login, by its id.
 */
class SamlCredentials(val id: String)
