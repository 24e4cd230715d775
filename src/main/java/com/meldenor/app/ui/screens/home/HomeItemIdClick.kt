package com.meldenor.app.ui.screens.home

internal class HomeItemIdClick(
    private val onItemClick: (Int) -> Unit
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        // A non-numeric id makes toInt throw NumberFormatException.
        onItemClick(it.toInt())
    }
}
