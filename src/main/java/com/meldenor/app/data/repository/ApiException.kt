package com.meldenor.app.data.repository

/**
 * A failed API call: the server's or the client's error code (for example "NET",
 * "DEVICE_LIMIT_REACHED" or "HTTP_503") with a message for the user.
 */
class ApiException(val code: String, message: String) : Exception(message)
