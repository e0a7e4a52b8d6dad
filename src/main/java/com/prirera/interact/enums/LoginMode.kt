/*
 * Login modes with lowercase names, apart from the analytics LoginMode.
 */
package com.prirera.interact.enums

enum class LoginMode {
    local,
    saml,
    magicLinkEmail,
    magicLinkSms
}
