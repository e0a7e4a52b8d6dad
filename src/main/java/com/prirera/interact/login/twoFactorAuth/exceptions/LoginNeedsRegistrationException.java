/*
 * Empty checked exception whose type alone marks that login needs registration.
 */
package com.prirera.interact.login.twoFactorAuth.exceptions;

public class LoginNeedsRegistrationException extends Exception {
    // Intentionally blank
}
