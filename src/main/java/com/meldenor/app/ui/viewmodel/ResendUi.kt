/*
 * States of a resend action: idle, sending, sent, or failed with a message.
 */
package com.meldenor.app.ui.viewmodel

sealed class ResendUi {
    data object Idle : ResendUi()
    data object Sending : ResendUi()
    data object Sent : ResendUi()
    data class Error(val message: String) : ResendUi()
}
