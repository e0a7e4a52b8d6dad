package com.prirera.interact.login.magiclinks

/**
 * What the magic link screen shows; the names travel in the "UI_state" extra.
 */
enum class MagicLinkState {
    Email,
    Sms,
    Redeem,
    Failed
}
