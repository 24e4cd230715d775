/*
 * Holds one line of a plan's feature list and whether it is included.
 */
package com.meldenor.app.data.models

data class PlanFeature(val included: Boolean, val text: String)
