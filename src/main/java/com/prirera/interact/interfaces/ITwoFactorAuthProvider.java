/*
 * MVP provider for two-factor auth. It obtains the verification code as a task, submits a code, or
 * cancels.
 */
package com.prirera.interact.interfaces;

import bolts.Task;

import com.prirera.interact.login.IBaseMvpProvider;

public interface ITwoFactorAuthProvider extends IBaseMvpProvider {

    void submitCode(String code);

    void cancelVerification();

    Task<String> getVerificationCode();

}
