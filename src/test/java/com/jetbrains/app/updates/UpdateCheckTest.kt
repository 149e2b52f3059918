/*
 * Drives updateCheck against a mock HTTP engine, so each test inspects the outgoing request and
 * picks the reply; check blocks on one call with version 1.0.
 */
package com.jetbrains.app.updates

import com.jetbrains.app.daemon.shared.updates.UpdateCheckResponse
import com.jetbrains.app.daemon.shared.updates.daemonUpdateHost
import com.jetbrains.app.network.HttpException

import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.MockRequestHandler
import io.ktor.client.engine.mock.respond
import io.ktor.client.engine.mock.respondError
import io.ktor.http.HttpStatusCode

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.runBlocking

class UpdateCheckTest {
  private fun check(handler: MockRequestHandler) = runBlocking {
    updateCheck({ HttpClient(MockEngine(handler)) }, "Test/1.0") { parameters["version"] = "1.0" }
  }

  @Test
  fun decodesTheAnswer() {
    // The request must reach the check_for_updates path on daemonUpdateHost with the version as
    // query, and User-Agent must start with the moniker.
    val response = check { request ->
      assertEquals("$daemonUpdateHost/userland/api/v1/check_for_updates?version=1.0", "${request.url}")
      assertEquals("Test/1.0", request.headers["User-Agent"]!!.substringBefore(" "))
      // Decoding must tolerate the unknown key x.
      respond("""{"updateAvailable":true,"latestVersion":"2.0","x":0}""")
    }
    assertEquals(UpdateCheckResponse(true, "2.0"), response)
  }

  @Test
  fun failuresComeBackAsHttpException() {
    fun failure(reason: String, handler: MockRequestHandler) = assertEquals(
      "Checking for updates failed: $reason",
      assertFailsWith<HttpException> { check(handler) }.message,
    )
    // Each reason follows the shared prefix: a thrown exception's class name, the status line, or
    // JSON lacking required fields.
    failure("IllegalStateException") { throw IllegalStateException() }
    failure("Server returned 404 Not Found") { respondError(HttpStatusCode.NotFound) }
    failure("Failed to parse response") { respond("{}") }
  }
}
