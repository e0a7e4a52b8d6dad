/*
 * Opens the biometric screen from wherever the app is, using the context service from the service
 * locator, and does nothing when that screen is already the current activity.
 */
package com.prirera.interact.providers;

import android.content.Context;
import android.content.Intent;

import com.prirera.interact.ServiceLocator;
import com.prirera.interact.activities.BiometricActivity;
import com.prirera.interact.interfaces.IBiometricsProvider;
import com.prirera.interact.interfaces.IContextService;

public class BiometricsProvider implements IBiometricsProvider {
    @Override
    public void openBiometricActivity() {
        IContextService ctx = ServiceLocator.Instance.require(IContextService.class);
        if (!(ctx.getCurrentActivity() instanceof BiometricActivity)) {
            Context context = ctx.getContext();
            Intent intent = new Intent(context, BiometricActivity.class);
            // The returned context may not be an activity, and Android needs this flag to start an
            // activity from outside one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
