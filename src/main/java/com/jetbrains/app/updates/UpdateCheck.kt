/*
 * Asks the daemon update host whether updates exist and returns the decoded answer. The request
 * runs on the IO dispatcher with a client from the caller's provider, and callers shape the URL
 * through a builder block. Network errors, non-success statuses and unparsable bodies all surface
 * as HttpException, while cancellation passes through unwrapped.
 */
package com.jetbrains.app.updates

import com.jetbrains.app.daemon.shared.updates.UpdateCheckResponse
import com.jetbrains.app.daemon.shared.updates.daemonUpdateHost
import com.jetbrains.app.network.HttpException
import com.jetbrains.app.network.http.userAgentString

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.URLBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import io.ktor.http.userAgent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

suspend fun updateCheck(
  httpClientProvider: () -> HttpClient,
  userAgentMoniker: String,
  block: URLBuilder.(main: URLBuilder) -> Unit,
): UpdateCheckResponse {
  return withContext(Dispatchers.IO) {
    // The client is closed by use once decoding finishes, so a client the provider shares
    // elsewhere would be closed too.
    httpClientProvider().use { httpClient ->
      val response = try {
        val requestBuilder = HttpRequestBuilder().apply {
          url("$daemonUpdateHost/userland/api/v1/check_for_updates")
          userAgent(userAgentString(userAgentMoniker))
          url {
            // The block gets the same builder as receiver and argument, after the base URL is set,
            // so it can add parameters or change the path.
            block(this, this)
          }
          method = HttpMethod.Get
        }
        HttpStatement(requestBuilder, httpClient).execute()
      } catch (e: Exception) {
        // Let cancellation propagate instead of wrapping it
        currentCoroutineContext().ensureActive()
        throw HttpException("Checking for updates failed: ${e.javaClass.simpleName}", e)
      }
      // Only 2xx statuses pass; a 404, for example, throws here with no cause.
      if (!response.status.isSuccess()) {
        throw HttpException("Checking for updates failed: Server returned ${response.status}", null)
      }
      try {
        lenientJson.decodeFromString(
          UpdateCheckResponse.serializer(),
          response.bodyAsText(),
        )
      } catch (e: Exception) {
        currentCoroutineContext().ensureActive()
        throw HttpException("Checking for updates failed: Failed to parse response", e)
      }
    }
  }
}

private val lenientJson = Json {
  // Lets the response carry fields UpdateCheckResponse does not declare without failing to decode.
  ignoreUnknownKeys = true
}
