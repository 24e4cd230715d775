/*
 * Holds a person record decoded from JSON; every field has a default, so missing keys still
 * decode.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key name_en fills nameEn, and image stays null when absent.
 */
@Serializable
data class PersonResponse(
    val name: String = "",
    @SerialName("name_en") val nameEn: String = "",
    val image: String? = null,
    val works: List<PersonWorkDto> = emptyList(),
    val count: Int = 0,
    val movies: Int = 0,
    val series: Int = 0,
)
