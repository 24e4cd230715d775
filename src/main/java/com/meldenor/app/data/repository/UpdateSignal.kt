package com.meldenor.app.data.repository

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Signal raised when the server reports that an app update is required;
 * [call]/[httpError] flip [required] to true.
 */
object UpdateSignal {
    /**
     * call and httpError only ever set this to true; neither resets it.
     */
    val required = MutableStateFlow(false)
}
