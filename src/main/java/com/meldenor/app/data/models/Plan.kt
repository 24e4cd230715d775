/*
 * Describes one plan: key, two names, tagline, three integer amounts, a popular flag defaulting to
 * false, and its features.
 */
package com.meldenor.app.data.models

data class Plan(
    val key: String,
    val name: String,
    val nameEn: String,
    val tagline: String,
    val monthly: Int,
    val yearly: Int,
    val yearlyMonthly: Int,
    val popular: Boolean = false,
    val features: List<PlanFeature>
)
