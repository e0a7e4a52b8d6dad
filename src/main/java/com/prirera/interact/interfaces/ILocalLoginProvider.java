package com.prirera.interact.interfaces;

import bolts.Task;

import com.prirera.interact.login.IBaseMvpProvider;
import com.prirera.interact.models.UserCredentials;

public interface ILocalLoginProvider extends IBaseMvpProvider {

    void submitCredentials(UserCredentials credentials);

    /**
     * Loads asynchronously; needsTwoFactorRegistration makes the next error dialog say that
     * two-factor registration is needed.
     */
    Task<UserCredentials> loadCredentials(boolean needsTwoFactorRegistration);

    void selectLoginOptions();

    void selectChangeUrl();

}
