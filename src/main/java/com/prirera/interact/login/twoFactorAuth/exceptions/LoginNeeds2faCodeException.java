/*
 * Empty checked exception whose type alone marks that login needs a two-factor code.
 */
package com.prirera.interact.login.twoFactorAuth.exceptions;

public class LoginNeeds2faCodeException extends Exception {
    // Intentionally blank
}
