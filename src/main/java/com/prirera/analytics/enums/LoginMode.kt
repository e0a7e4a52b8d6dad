package com.prirera.analytics.enums

/**
 * How the user signed in, as sent with LoginAnalytic.
 */
enum class LoginMode {
    Local,
    Saml,
    MagicLinkEmail,
    MagicLinkSms
}
