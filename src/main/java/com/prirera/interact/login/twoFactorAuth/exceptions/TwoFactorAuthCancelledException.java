/*
 * Empty checked exception whose type alone marks a cancelled two-factor step.
 */
package com.prirera.interact.login.twoFactorAuth.exceptions;

public class TwoFactorAuthCancelledException extends Exception {
    // Intentionally blank
}
