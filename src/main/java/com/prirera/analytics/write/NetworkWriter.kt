/*
 * Sends an encoded analytic only when the network configuration reports itself valid. The analytic
 * goes first to the config's own send, then is turned into JSON with Gson and handed, with the
 * configuration, to a data layer. Unless one is injected, that data layer is a WriterDataLayer
 * sharing this writer's optional logger.
 */
package com.prirera.analytics.write

import com.google.gson.GsonBuilder
import com.prirera.analytics.encoding.EncodedAnalytic
import com.prirera.analytics.interfaces.IAnalyticsNetworkConfig
import com.prirera.analytics.interfaces.IAnalyticsSystemLogger
import com.prirera.analytics.interfaces.IEncodedAnalyticWriter
import com.prirera.analytics.interfaces.IWriterDataLayer

class NetworkWriter(private val networkConfig: IAnalyticsNetworkConfig, private val systemLogger: IAnalyticsSystemLogger? = null, writerDataLayer: IWriterDataLayer? = null) : IEncodedAnalyticWriter {
	private val gson = GsonBuilder().create()
    private val dataLayer = writerDataLayer ?: WriterDataLayer(systemLogger)

	private fun toJson(analytic : EncodedAnalytic) : String {
        return gson.toJson(analytic)
	}

    override fun writeEncoded(encodedAnalytic: EncodedAnalytic) {
        val configuration = networkConfig.getConfiguration()

        // An invalid configuration drops the event; with no logger it is dropped without any
        // trace.
        if (!configuration.isValid()) {
            systemLogger?.logMessage("Can't send event, configuration is invalid")
            return
        }

        networkConfig.send(encodedAnalytic)

        val json = toJson(encodedAnalytic)
		dataLayer.pushToDataLayer(configuration, json)
    }
}
