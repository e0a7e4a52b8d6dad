/*
 * Collects the analytics collaborators through chained setters, then build() wires them into a
 * decorator chain. Events go first through an environmental logger that adds timestamp, user id
 * and session id fields, then through a logger that encodes them, then to a writer backed by a
 * network writer. The session state, user state, field encoder and network config are lateinit, so
 * build() throws UninitializedPropertyAccessException if any of them was never set. The system
 * logger is optional and may stay null.
 */
package com.prirera.analytics

import com.prirera.analytics.fields.TimestampField
import com.prirera.analytics.interfaces.IAnalyticFieldEncoder
import com.prirera.analytics.interfaces.IAnalyticSessionState
import com.prirera.analytics.interfaces.IAnalyticUserState
import com.prirera.analytics.interfaces.IAnalyticsLogger
import com.prirera.analytics.interfaces.IAnalyticsNetworkConfig
import com.prirera.analytics.interfaces.IAnalyticsSystemLogger
import com.prirera.analytics.write.AnalyticWriter
import com.prirera.analytics.write.NetworkWriter
import java.lang.ref.WeakReference

/**
 * Fluid configuration builder for the analytics logger
 */
class AnalyticsBuilder {
    private lateinit var sessionState: IAnalyticSessionState
    private lateinit var userState: IAnalyticUserState
    private lateinit var fieldEncoder: IAnalyticFieldEncoder
    private lateinit var networkConfig: IAnalyticsNetworkConfig

    fun setSessionState(sessionState: IAnalyticSessionState): AnalyticsBuilder {
        this.sessionState = sessionState
        return this
    }

    fun setUserState(userState: IAnalyticUserState): AnalyticsBuilder {
        this.userState = userState
        return this
    }

    fun setNetworkConfig(networkConfig: IAnalyticsNetworkConfig): AnalyticsBuilder {
        this.networkConfig = networkConfig
        return this
    }

    fun setFieldEncoder(fieldEncoder: IAnalyticFieldEncoder): AnalyticsBuilder {
        this.fieldEncoder = fieldEncoder
        return this
    }

    private var systemLogger: IAnalyticsSystemLogger? = null
    fun setSystemLogger(systemLogger: IAnalyticsSystemLogger): AnalyticsBuilder {
        this.systemLogger = systemLogger
        return this
    }

    fun build(): IAnalyticsLogger {
        val sessionController = AnalyticsSessionController(sessionState)
        val networkWriter = NetworkWriter(networkConfig, systemLogger)
        val writer = AnalyticWriter(networkWriter)
        val logger = AnalyticsLogger(fieldEncoder, writer)
        val environmentalLogger = EnvironmentalAnalyticsLogger(logger)
        environmentalLogger.setSystemLogger(systemLogger)
        // Field builders run in the order they are added, so the session id is added last; the
        // session controller may log a start event before it adds its own field.
        environmentalLogger.addFieldBuilder(TimestampField)
        environmentalLogger.addFieldBuilder(UserStateController(userState))

        environmentalLogger.addFieldBuilder(sessionController)
        // The controller holds the logger only weakly, so once the caller drops the returned
        // logger and it is collected, session start and end events are silently skipped.
        val loggerRef = WeakReference<IAnalyticsLogger>(environmentalLogger)
        sessionController.setLogger(loggerRef)
        return environmentalLogger
    }
}
