package com.meldenor.app.ui.components

/** The look of a [PrimaryButton]: a filled red button, an outlined one, or a quieter outline. */
enum class ButtonVariant { Primary, Secondary, Ghost }
