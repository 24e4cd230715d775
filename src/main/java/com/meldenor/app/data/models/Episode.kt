/*
 * Describes one episode as display strings, with watched and active false and progress 0f unless
 * set.
 */
package com.meldenor.app.data.models

data class Episode(
    val n: Int,
    val ar: String,
    val en: String,
    val dur: String,
    val date: String,
    val desc: String,
    val watched: Boolean = false,
    val active: Boolean = false,
    val progress: Float = 0f,
)
