/*
 * MVP provider for login options. It fetches SAML credentials as a task and takes them back for
 * handling, and it lets the user choose local login, a magic link by email or SMS, or a URL
 * change.
 */
package com.prirera.interact.interfaces;

import bolts.Task;

import com.prirera.interact.login.IBaseMvpProvider;
import com.prirera.interact.models.SamlCredentials;

public interface ILoginOptionsProvider extends IBaseMvpProvider {

    void handleSamlCredentials(SamlCredentials samlCredentials);

    void selectChangeUrl();

    void selectMagicLinkEmail();

    Task<SamlCredentials> fetchSamlCredentials();

    void selectMagicLinkSms();

    void selectLocalLogin();

}
