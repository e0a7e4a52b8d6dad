package com.prirera.interact

import stubserver.StubServer
import java.io.File

/**
 * The tenant's server stand-in (stubs/server), started once for the test run on a free local port. Its
 * certificate is trusted through javax.net.ssl.trustStore, a setting of the run: the app's code keeps https.
 */
object TestServer {
    val server: StubServer by lazy {
        StubServer.start(0).also {
            val trustStore = File.createTempFile("stub-trust", ".p12")
            it.writeTrustStore(trustStore, "changeit")
            System.setProperty("javax.net.ssl.trustStore", trustStore.path)
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        }
    }
}

/**
 * Runs the main looper until [condition] holds: the app's network calls answer on OkHttp's threads and hand
 * their results to the main thread, so a test waits for them here. Fails after [timeoutMs].
 */
fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        Thread.sleep(20)
    }
}
