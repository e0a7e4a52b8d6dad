/*
 * Passes each encoded analytic to every writer given to the constructor, in order; a writer that
 * throws stops the ones after it.
 */
package com.prirera.analytics.write

import com.prirera.analytics.encoding.EncodedAnalytic
import com.prirera.analytics.interfaces.IEncodedAnalyticWriter

class AnalyticWriter(private vararg val writers : IEncodedAnalyticWriter) : IEncodedAnalyticWriter {
	override fun writeEncoded(encodedAnalytic: EncodedAnalytic) {
		for (writer in writers) {
			writer.writeEncoded(encodedAnalytic)
		}
	}
}
