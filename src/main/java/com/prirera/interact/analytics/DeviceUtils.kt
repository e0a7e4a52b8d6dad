package com.prirera.interact.analytics

import android.os.Build

import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.IContextService
import com.jaredrummler.android.device.DeviceName

class DeviceUtils {
    companion object {
        /**
         * Requires an IContextService registered with ServiceLocator before the first call. The
         * result is "<manufacturer> Android <release>", for example a release of "13" ends the result with "
         * Android 13".
         */
        fun describeDevice(): String {
            val device = DeviceName.getDeviceInfo(ServiceLocator.Instance.require(IContextService::class.java).context)
            val manufacturer = device.manufacturer
            val androidVersion = Build.VERSION.RELEASE

            return "$manufacturer Android $androidVersion"
        }
    }
}
