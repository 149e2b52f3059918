/*
 * Runs one update check, sending the first command-line argument as version.
 */
package com.jetbrains.app.updates

import io.ktor.client.HttpClient
import kotlinx.coroutines.runBlocking

fun main(args: Array<String>) = runBlocking {
  println(updateCheck({ HttpClient() }, "Example/1.0") { parameters["version"] = args[0] })
}
