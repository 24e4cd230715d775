/*
 * Immutable value of three strings, compared and hashed by all fields.
 */
package com.meldenor.app.data.models

data class CastMember(val name: String, val role: String, val en: String)
