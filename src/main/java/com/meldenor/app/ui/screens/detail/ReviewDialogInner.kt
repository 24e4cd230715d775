/*
 * Decorates a text field's inner content with a hint. When the shared text state is empty, a faded
 * placeholder is drawn, and then the field's own content is drawn.
 */
package com.meldenor.app.ui.screens.detail

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink100

internal class ReviewDialogInner(
    private val text: MutableState<String>
) {
    /**
     * The emptiness check reads text.value, so typing the first character removes the hint on the
     * next recomposition.
     */
    @Composable
    operator fun invoke(
        inner: @Composable () -> Unit
    ) {
        // Placeholder shown while the field is empty
        if (text.value.length == 0) {
            Text(
                text = "شاركنا رأيك بالمسلسل (5 أحرف على الأقل)...",
                color = Ink100.copy(alpha = 0.5f),
                fontSize = 13.sp,
                fontFamily = Cairo
            )
        }
        // inner runs whether or not the hint is shown, so the field itself is never left out.
        inner()
    }
}
