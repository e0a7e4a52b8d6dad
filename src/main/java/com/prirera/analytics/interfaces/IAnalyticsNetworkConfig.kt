/*
 * Sends an encoded analytic over the network and supplies the network configuration for that
 * sending.
 */
package com.prirera.analytics.interfaces

import com.prirera.analytics.NetworkConfiguration
import com.prirera.analytics.encoding.EncodedAnalytic

interface IAnalyticsNetworkConfig {

    fun send(encoded: EncodedAnalytic)

    fun getConfiguration(): NetworkConfiguration
}
