/*
 * Draws the entry screen as a stateless composable: a full-size backdrop fills a dark Box, and a
 * padded Column layered over it stacks a header row, a flexible gap, the pitch text, two buttons
 * and a terms line. The screen keeps no state of its own; each button only invokes the callback
 * the caller passed in, so what Signup and Login lead to is decided outside this code.
 */
package com.meldenor.app.ui.screens.welcome

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldenor.app.ui.components.ButtonVariant
import com.meldenor.app.ui.components.Logo
import com.meldenor.app.ui.components.PrimaryButton
import com.meldenor.app.ui.components.StatusBarSpacer
import com.meldenor.app.ui.theme.Anton
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White

/**
 * Welcome — the entry screen. A poster mosaic backdrop, the logo and language label,
 * the tagline and hero pitch, then the two actions — Start now (→signup) and Sign in
 * (→login, as a secondary button) — and the terms line.
 */
@Composable
fun WelcomeScreen(
    onSignup: () -> Unit,
    onLogin: () -> Unit,
) {
    // Box draws its children in declaration order, so the backdrop placed first sits under the
    // Column, and the Ink800 background shows through any transparent part of the backdrop.
    Box(Modifier.fillMaxSize().background(Ink800)) {
        // Full-bleed poster backdrop, drawn behind the content.
        PosterMosaic(Modifier.fillMaxSize())

        // The 24dp horizontal padding sets the side margins shared by the header, copy, buttons
        // and terms line.
        Column(Modifier.fillMaxSize().padding(horizontal = 24.dp)) {
            StatusBarSpacer()
            // A Spacer with top padding and no content takes up exactly that padding, here a 12dp
            // vertical gap; the same pattern sets the 12dp, 16dp and 10dp gaps further down.
            Spacer(Modifier.padding(top = 12.dp))
            // SpaceBetween puts the logo at the start edge and the language label at the end edge,
            // with all free width between them.
            Row(
                Modifier.fillMaxWidth().padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Logo(22.dp)
                Text(
                    "AR / EN", color = Ink100, fontSize = 12.sp,
                    fontWeight = FontWeight.W600, fontFamily = Cairo,
                )
            }

            // Pushes the tagline, headline and body copy down to the bottom.
            Spacer(Modifier.weight(1f))
            // The 28dp bottom padding separates the copy block from the first button below it.
            Column(Modifier.padding(bottom = 28.dp)) {
                Text(
                    "KOREA · JAPAN · ASIA", color = Red500, fontSize = 14.sp,
                    fontWeight = FontWeight.W400, fontFamily = Anton,
                    letterSpacing = 6.sp,
                )
                Spacer(Modifier.padding(top = 12.dp))
                // A lineHeight of 44sp, below the 48sp font size, plus -2sp letter spacing
                // tightens this two-line headline; the next Text repeats the same style so its
                // line matches in size and weight, changing only the colour.
                Text(
                    "كل المسلسلات\nالآسيوية.", color = White, fontSize = 48.sp,
                    fontWeight = FontWeight.W900, fontFamily = Cairo,
                    letterSpacing = (-2).sp, lineHeight = 44.sp,
                )
                Text(
                    "مكان واحد.", color = Red500, fontSize = 48.sp,
                    fontWeight = FontWeight.W900, fontFamily = Cairo,
                    letterSpacing = (-2).sp, lineHeight = 44.sp,
                )
                Spacer(Modifier.padding(top = 16.dp))
                Text(
                    "آلاف الحلقات بجودة 4K، ترجمة عربية حصرية، وتنزيل بلا حدود.",
                    color = Ink100, fontSize = 14.sp, fontWeight = FontWeight.W400,
                    fontFamily = Cairo, lineHeight = 22.sp,
                )
            }

            // Start now → Signup. Sign in → Login (secondary button).
            PrimaryButton("ابدأ الآن", onClick = onSignup, trailingIcon = "arrowLeft")
            Spacer(Modifier.padding(top = 10.dp))
            PrimaryButton(
                "تسجيل الدخول",
                onClick = onLogin,
                variant = ButtonVariant.Secondary,
                fontSize = 14,
            )
            // fillMaxWidth gives the text the whole column width, which TextAlign.Center needs in
            // order to center it; the 24dp bottom padding keeps it off the lower edge.
            Text(
                "بمتابعتك توافق على الشروط والأحكام وسياسة الخصوصية",
                Modifier.fillMaxWidth().padding(top = 20.dp, bottom = 24.dp),
                color = Ink200,
                fontSize = 10.sp,
                fontFamily = Cairo,
                textAlign = TextAlign.Center,
                lineHeight = 16.sp,
            )
        }
    }
}
