/*
 * Holds one review with its rating, time text and likes; isEnglish is false unless set.
 */
package com.meldenor.app.data.models

data class Review(val name: String, val avatar: String, val rating: Int, val time: String, val text: String, val likes: Int, val isEnglish: Boolean = false)
