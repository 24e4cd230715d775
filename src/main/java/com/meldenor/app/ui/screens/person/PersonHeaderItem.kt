/*
 * Builds the person header grid item from the API response, falling back to the name given at
 * construction when the response name is blank.
 */
package com.meldenor.app.ui.screens.person

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.meldenor.app.data.api.dto.PersonResponse

internal class PersonHeaderItem(
    private val person: PersonResponse,
    private val name: String,
) {
    @Composable
    fun LazyGridItemScope.Content() {
        // Arguments are positional, so their order must match PersonHeader's parameter list.
        PersonHeader(
            person.name.ifBlank { name },
            person.nameEn,
            person.image,
            // The first work's poster serves as the header backdrop.
            person.works.firstOrNull()?.posterUrl,
            person.movies,
            person.series,
            person.count,
        )
    }
}
