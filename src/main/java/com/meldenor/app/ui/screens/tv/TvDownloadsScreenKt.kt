package com.meldenor.app.ui.screens.tv

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink100

// Section header above the downloads still in progress.
internal val downloadingHeader: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "\u0642\u064a\u062f \u0627\u0644\u062a\u062d\u0645\u064a\u0644",
        color = Ink100,
        fontSize = 16.sp,
        fontWeight = FontWeight.W800,
        fontFamily = Cairo
    )
}

// Section header above the finished downloads, spaced from the list before it.
internal val readyHeader: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(6.dp))
    Text(
        text = "\u062c\u0627\u0647\u0632\u0629 \u0644\u0644\u0645\u0634\u0627\u0647\u062f\u0629",
        color = Ink100,
        fontSize = 16.sp,
        fontWeight = FontWeight.W800,
        fontFamily = Cairo
    )
}
