/*
 * Empty checked exception whose type alone marks a credentials failure during login.
 */
package com.prirera.interact.login.twoFactorAuth.exceptions;

public class LoginCredentialsException extends Exception {
    // Intentionally blank
}
