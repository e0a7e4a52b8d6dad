/*
 * Request body for registering or unregistering a device push token. The public fields carry the
 * token and a fixed platform and app version, and the register flag picks which API call getCall
 * returns.
 */
package com.prirera.interact.pushnotifications.model;

import com.prirera.interact.api.INetworkApi;
import com.prirera.interact.api.Requestable;

import retrofit2.Call;

public class PushRegistration extends Requestable<Void> {
    public String PnsHandle;
    public String Platform;
    public String AppVersion;
    private boolean register;

    public PushRegistration(String token, boolean register) {
        PnsHandle = token;
        Platform = "gcm";
        AppVersion = "2.0";
        this.register = register;
    }

    @Override
    protected Call<Void> getCall(INetworkApi api, String... values) {
        // The same body object is sent either way, and only the endpoint differs.
        if(register) {
            return api.registerPushNotifications(this);
        }
        else {
            return api.unregisterPushNotifications(this);
        }
    }
}
