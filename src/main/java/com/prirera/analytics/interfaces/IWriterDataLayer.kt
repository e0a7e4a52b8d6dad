/*
 * Pushes a string of data to the data layer under a given network configuration.
 */
package com.prirera.analytics.interfaces

import com.prirera.analytics.NetworkConfiguration

interface IWriterDataLayer {
    fun pushToDataLayer(configuration: NetworkConfiguration, data: String)
}
