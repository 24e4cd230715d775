/*
 * Holds a profile's name, avatar and Long color; kid is false unless set.
 */
package com.meldenor.app.data.models

data class Profile(val name: String, val avatar: String, val color: Long, val kid: Boolean = false)
