/*
 * Describes one device as display strings; current defaults to false.
 */
package com.meldenor.app.data.models

data class Device(val name: String, val location: String, val time: String, val icon: String, val current: Boolean = false)
