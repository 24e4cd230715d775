package com.meldenor.app.ui.screens.home

internal class HomeGridItemIdClick(
    private val onItemClick: (Int) -> Unit
) : Function1<String, Unit> {
    override fun invoke(id: String) {
        // Throws NumberFormatException if id is not a decimal integer.
        onItemClick(id.toInt())
    }
}
