/*
 * Posts a JSON analytic body over HTTPS on a background coroutine and logs the parsed reply.
 * pushToDataLayer returns at once. The launched job calls post, which writes the body with tenant
 * and bearer headers, picks the body or error stream by status, disconnects, then parses the text
 * into an AnalyticResponse. Exceptions inside the job are logged through the optional logger
 * rather than thrown to the caller.
 */
package com.prirera.analytics.write

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.prirera.analytics.AnalyticResponse
import com.prirera.analytics.NetworkConfiguration
import com.prirera.analytics.interfaces.IAnalyticsSystemLogger
import com.prirera.analytics.interfaces.IWriterDataLayer
import java.io.DataOutputStream
import java.io.InputStream
import java.net.MalformedURLException
import java.net.URL
import java.nio.charset.StandardCharsets
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class WriterDataLayer(private val logger: IAnalyticsSystemLogger?) : IWriterDataLayer {
	private fun post(configuration: NetworkConfiguration, json: String): AnalyticResponse {
		logger?.logMessage("Preparing to send analytic event to URL: ${configuration.url} $json")

		val url = URL(configuration.url)
		// An http URL gives a connection that fails this cast; the resulting ClassCastException
		// reaches the generic handler in pushToDataLayer.
		val connection = url.openConnection() as HttpsURLConnection

		val postDataBytes = json.toByteArray(StandardCharsets.UTF_8)
		connection.requestMethod = "POST"
		connection.addRequestProperty("Content-Length", postDataBytes.size.toString())
		connection.addRequestProperty("X-Tenant", configuration.guid)
		connection.addRequestProperty("Authorization", "Bearer " + configuration.accessToken)
		connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
		connection.doOutput = true
		val response = try {
			DataOutputStream(connection.outputStream).use { outputStream ->
				outputStream.write(postDataBytes)
				outputStream.flush()
			}
			val code = connection.responseCode
			logger?.logMessage("API responded with $code")

			// Only status 200 reads the normal input stream; every other code, including other 2xx
			// codes, reads the error stream.
			when (code) {
				200 -> readResponse(connection.inputStream)
				else -> readResponse(connection.errorStream)
			}
		} finally {
			connection.disconnect()
		}

		// Parsing runs after disconnect, on text already read; the raw text is also stored on the
		// response so the logged result keeps it.
		return gson.fromJson(response, AnalyticResponse::class.java).also { it.rawResponse = response }
	}

	private fun readResponse(inputStream: InputStream): String {
		val reader = inputStream.bufferedReader(StandardCharsets.UTF_8)
		return reader.use { it.readText() }
	}

	private companion object {
		/**
		 * Lives in the companion, so every instance shares it and launched posts are not tied to
		 * any one writer; the IO dispatcher carries the blocking connection calls.
		 */
		private val scope = CoroutineScope(Job() + Dispatchers.IO)
		private val gson = GsonBuilder().create()
	}

	override fun pushToDataLayer(networkConfiguration: NetworkConfiguration, body: String) {
		scope.launch {
			try {
				val response = post(networkConfiguration, body)
				logger?.logMessage(response.toString())
			} catch (exception: MalformedURLException) {
				logger?.logException(exception)
			} catch (exception: JsonSyntaxException) {
				logger?.logException(exception)
			} catch (exception: Exception) {
				logger?.logError("unexpected error sending analytic event", exception)
			}
		}
	}
}
