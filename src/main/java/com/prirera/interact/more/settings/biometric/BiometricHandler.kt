package com.prirera.interact.more.settings.biometric

class BiometricHandler {
    /**
     * Implemented by the biometric lock screen; BiometricViewImpl calls it.
     */
    interface BiometricListener {
        fun showCredentialPrompt()
        fun dismissPrompt()
    }
}
