package com.jetbrains.app.network.http

// e.g. `App/1.0 (Linux; aarch64)`
fun userAgentString(moniker: String): String =
  "$moniker (${System.getProperty("os.name")}; ${System.getProperty("os.arch")})"
