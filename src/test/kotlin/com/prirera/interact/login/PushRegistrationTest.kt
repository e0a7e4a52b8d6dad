package com.prirera.interact.login

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.prirera.interact.TestServer
import com.prirera.interact.signIn
import com.prirera.interact.waitFor
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PushRegistrationTest {
    @Test
    fun loginRegistersTheDevicesPushTokenWithTheServer() {
        val app = RuntimeEnvironment.getApplication()
        // The device's google-services configuration, and the instance id token Firebase got from Google Play services
        // on an earlier start, kept where firebase-iid keeps it (sender 1000, scope "*"): Firebase hands it to the app.
        FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1000:android:1000")
            .setApiKey("device-config-key").setProjectId("interact-test").setGcmSenderId("1000").build())
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionCode
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().putString("|T|1000|*",
            JSONObject().put("token", "device-push-token-login").put("appVersion", "$version").put("timestamp", System.currentTimeMillis()).toString()).commit()

        signIn()
        waitFor { "device-push-token-login" in TestServer.server.pushRegistrations().toString() }
    }
}
