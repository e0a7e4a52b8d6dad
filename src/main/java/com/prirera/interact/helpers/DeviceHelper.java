package com.prirera.interact.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.pm.PackageInfoCompat;

import com.prirera.interact.R;
import com.prirera.interact.ServiceLocator;
import com.prirera.interact.exceptions.BadTenantException;
import com.prirera.interact.interfaces.IContextService;
import com.prirera.interact.interfaces.ITenantInformationService;

import java.io.IOException;
import java.util.Locale;

/**
 * Static device and app queries. Each call resolves the Context through ServiceLocator, so
 * IContextService must be registered first.
 */
public class DeviceHelper {

    private static String userAgent = null;

    /**
     * Checks whether the device is online, the tenant URL is configured and the exception
     * is a BadTenantException or an IOException, i.e. the failure is not the network's
     * and retrying will not help.
     * @param e exception to check
     * @return true if all of the above hold
     */
    public static boolean isTenantError(Exception e) {
        boolean result = false;
        ITenantInformationService tenantService = ServiceLocator.Instance.require(ITenantInformationService.class);

        // Online and tenant URL configured
        if(isNetworkAvailable() && tenantService.isTenantConfigured() && tenantService.hasManagedDomain()) {
            // Subclasses of either type also count. Any other exception returns false, and so does
            // any exception while offline or without a configured tenant.
            if(e instanceof BadTenantException || e instanceof IOException) {
                result = true;
            }
        }

        return result;
    }

    private static Context getContext() {
        return ServiceLocator.Instance.require(IContextService.class).getContext();
    }

    /**
     * Builds the agent once and keeps it in the static field, e.g. versionName 2.4 gives
     * Interact-Android/2.4. If the package lookup fails, the bare name is cached and never
     * retried.
     */
    public static String getUserAgent() {
        String userAgent = DeviceHelper.userAgent;
        if (userAgent != null) {
            return userAgent;
        } else {
            Context context = getContext();
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                userAgent = "Interact-Android" + "/" + packageInfo.versionName;
                DeviceHelper.userAgent = userAgent;
            } catch (PackageManager.NameNotFoundException e) {
                userAgent = "Interact-Android";
                DeviceHelper.userAgent = userAgent;
            }
            return userAgent;
        }
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network means offline, and a network that is still connecting already counts
        // as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isTablet(){
        return getContext().getResources().getBoolean(R.bool.isTablet);
    }

    public static String getAppVersionLabel() {
        Context context = getContext();
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            String versionString = packageInfo.versionName;
            long versionCode = PackageInfoCompat.getLongVersionCode(packageInfo);

            // The format resource receives the version name, then the long version code, in that
            // order.
            return context.getString(R.string.app_version_format, versionString, versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return context.getString(R.string.app_version_unknown);
        }
    }
}
