/*
 * Counts started activities to tell when the app leaves the foreground, then clears biometric
 * authentication and, unless lock is suppressed, asks for a biometric prompt when the next
 * activity resumes.
 */
package com.prirera.interact.helpers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.prirera.interact.ServiceLocator;
import com.prirera.interact.interfaces.IBiometricsProvider;
import com.prirera.interact.more.settings.biometric.BiometricHelper;

public class MyApplication implements Application.ActivityLifecycleCallbacks {

    /**
     * Goes up on each start and down on each stop; with A and B started it is 2, and stopping A
     * leaves 1, so nothing locks.
     */
    private int startedActivityCount = 0;

    /**
     * Set when the app went to the background without suppression; consumed by the next
     * onActivityResumed.
     */
    private boolean lockOnResume = false;

    /**
     * Opens the biometric activity only when biometrics are both available and enabled.
     */
    public void triggerBiometricAuth(){
        if(BiometricHelper.INSTANCE.isAvailable() && BiometricHelper.INSTANCE.isEnabled())
            ServiceLocator.Instance.require(IBiometricsProvider.class).openBiometricActivity();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if(lockOnResume) {
            triggerBiometricAuth();
            // Cleared even when no prompt was shown, so only the first resume after backgrounding
            // can trigger it.
            lockOnResume = false;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.startedActivityCount = this.startedActivityCount + 1;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {
        this.startedActivityCount = this.startedActivityCount - 1;
        // Once the last started activity stops, unless it is only being recreated for a
        // configuration change, authentication is cleared either way. Lock
        // suppression only skips the prompt on the next resume.
        if(this.startedActivityCount == 0 && !activity.isChangingConfigurations()) {
            if(!BiometricHelper.INSTANCE.isLockSuppressed()){
                lockOnResume = true;
                BiometricHelper.INSTANCE.setAuthenticated(false);
            }else
                BiometricHelper.INSTANCE.setAuthenticated(false);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
