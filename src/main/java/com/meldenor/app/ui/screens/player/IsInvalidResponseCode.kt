/*
 * Returns true only for a Media3 HTTP invalid-response-code exception; null or any other value
 * gives false.
 */
package com.meldenor.app.ui.screens.player

import androidx.media3.datasource.HttpDataSource

object IsInvalidResponseCode : (Any?) -> Boolean {
    override fun invoke(cause: Any?): Boolean = cause is HttpDataSource.InvalidResponseCodeException
}
