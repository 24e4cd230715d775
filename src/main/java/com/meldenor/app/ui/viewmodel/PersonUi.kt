/*
 * Person screen state, starting as loading with no person and no error.
 */
package com.meldenor.app.ui.viewmodel

import com.meldenor.app.data.api.dto.PersonResponse

data class PersonUi(
    val loading: Boolean = true,
    val person: PersonResponse? = null,
    val error: String? = null,
)
