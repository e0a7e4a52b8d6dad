package com.prirera.interact

import stubserver.StubServer
import java.io.File

/**
 * The tenant's server stand-in (stubs/server), started once for the test run on a free local port. Its
 * certificate is trusted through javax.net.ssl.trustStore, a setting of the run: the app's code keeps https.
 */
object TestServer {
    val server: StubServer by lazy {
        deliverRetrofitResultsOnMainThread()
        StubServer.start(0).also {
            val trustStore = File.createTempFile("stub-trust", ".p12")
            it.writeTrustStore(trustStore, "changeit")
            System.setProperty("javax.net.ssl.trustStore", trustStore.path)
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        }
    }
}

/**
 * On a device Retrofit hands each answer to the app on the main thread (its Android platform), and the app relies on
 * it (its event bus takes posts from the main thread only); on the JVM Retrofit would answer on OkHttp's threads.
 * Retrofit picks its platform once, from java.vm.name: it is shown the device's VM name while it does (a setting of
 * the run, as the trust store). Called before the app makes its first call.
 */
fun deliverRetrofitResultsOnMainThread() {
    val vmName = System.getProperty("java.vm.name")
    System.setProperty("java.vm.name", "Dalvik")
    val platform = try {
        Class.forName("retrofit2.Platform", true, TestServer::class.java.classLoader)
    } finally {
        System.setProperty("java.vm.name", vmName)
    }
    val executor = platform.getDeclaredField("callbackExecutor").apply { isAccessible = true }.get(null)
    check(executor != null) { "Retrofit was set up for the JVM before the test's first call to TestServer.server" }
}

/**
 * Runs the main looper until [condition] holds: the app's network calls answer on OkHttp's threads and hand
 * their results to the main thread, so a test waits for them here. Fails after [timeoutMs].
 */
fun waitFor(timeoutMs: Long = 30_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        Thread.sleep(20)
    }
}

/** Waits for a request starting with [what] after the first [before] in the server's log, and returns it. */
fun sentAfter(before: Int, what: String): String {
    waitFor { TestServer.server.requestLog().drop(before).any { it.startsWith(what) } }
    return TestServer.server.requestLog().drop(before).first { it.startsWith(what) }
}
