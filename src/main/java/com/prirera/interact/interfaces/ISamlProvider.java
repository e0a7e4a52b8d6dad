/*
 * MVP provider for SAML login. It logs in with credentials as a task that yields a string, accepts
 * a token string, clears cookies, and moves to other login screens.
 */
package com.prirera.interact.interfaces;

import bolts.Task;

import com.prirera.interact.login.IBaseMvpProvider;
import com.prirera.interact.models.SamlCredentials;

public interface ISamlProvider extends IBaseMvpProvider {

    Task<String> loginWithSaml(SamlCredentials credentials);

    void setSamlToken(String tokenString);

    void selectLoginOptions();

    void selectChangeUrl();

    void clearCookies();
}
