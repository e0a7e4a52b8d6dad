/*
 * Keeps a random UUID session id and stamps it on every event it builds. It watches the client's
 * session state and logs start and end events through a weakly held logger. After a session ends,
 * the next event that passes through build() first starts a new session with a fresh id.
 */
package com.prirera.analytics

import com.prirera.analytics.events.Analytic
import com.prirera.analytics.events.SessionEndAnalytic
import com.prirera.analytics.events.SessionStartAnalytic
import com.prirera.analytics.fields.SessionIdField
import com.prirera.analytics.interfaces.IAnalyticSessionState
import com.prirera.analytics.interfaces.IAnalyticsLogger
import com.prirera.analytics.interfaces.IFieldBuilder
import com.prirera.analytics.interfaces.SessionStateObserver
import java.lang.ref.WeakReference
import java.util.UUID

internal class AnalyticsSessionController(clientSessionController: IAnalyticSessionState) : SessionStateObserver, IFieldBuilder {
    private val startFactory = SessionStartAnalytic.SessionStartAnalyticFactory(clientSessionController)
    private var sessionId = genSessionId()
    /**
     * Set by onSessionEnd and cleared by onSessionStart.
     */
    private var sessionEnded = false;

    private var loggerRef: WeakReference<IAnalyticsLogger>? = null;
    /** The logger is sent to the controller because circular dependency graph does not allow reverse declaration order **/
    internal fun setLogger(loggerRef: WeakReference<IAnalyticsLogger>?) {
        this.loggerRef = loggerRef
    }

    init {
        clientSessionController.addObserver(this)
    }

    override fun onSessionEnd() {
        // The end event is logged before the flag is set, so when it comes back through build() it
        // keeps the old id instead of opening a new session.
        loggerRef?.get()?.log(SessionEndAnalytic())
        sessionEnded = true
    }

    override fun onSessionStart() {
        sessionEnded = false
        sessionId = genSessionId()
        // The flag is already cleared, so the start event's own trip through build() does not
        // recurse. When build() triggers this, the start event is logged before the event that
        // caused it.
        loggerRef?.get()?.log(startFactory.create())
    }

    override fun build(analytic: Analytic) {
        // An event after the session has ended opens a new session
        if(sessionEnded) {
            onSessionStart()
        }
        analytic.fields.add(SessionIdField(sessionId))
    }

    private fun genSessionId(): String {
        return UUID.randomUUID().toString()
    }
}
