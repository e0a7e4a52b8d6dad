package com.prirera.interact.interfaces;

import bolts.Task;

import com.prirera.interact.login.IBaseMvpProvider;
import com.prirera.interact.models.UserCredentials;

public interface ILocalLoginProvider extends IBaseMvpProvider {

    void saveCredentials(UserCredentials credentials);

    /**
     * Loads asynchronously; allowCache decides whether a cached copy may answer.
     */
    Task<UserCredentials> loadCredentials(boolean allowCache);

    void clearCredentials();

    void submitLogin();

}
