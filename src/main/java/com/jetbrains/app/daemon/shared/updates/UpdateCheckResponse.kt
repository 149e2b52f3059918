package com.jetbrains.app.daemon.shared.updates

import kotlinx.serialization.Serializable

// A system property points the check at another server.
val daemonUpdateHost: String = System.getProperty("daemonUpdateHost", "http://localhost:8080")

/**
 * Both fields are required: the tests expect `{}` to fail parsing but ignore an extra key.
 */
@Serializable
data class UpdateCheckResponse(val updateAvailable: Boolean, val latestVersion: String)
