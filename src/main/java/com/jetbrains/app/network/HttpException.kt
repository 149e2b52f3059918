/*
 * Gives HTTP failures an IOException type carrying a message and cause.
 */
package com.jetbrains.app.network

import java.io.IOException

class HttpException(message: String, cause: Throwable?) : IOException(message, cause)
