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
