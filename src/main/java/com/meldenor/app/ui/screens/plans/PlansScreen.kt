package com.meldenor.app.ui.screens.plans

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.components.StatusBarSpacer
import com.meldenor.app.ui.theme.Anton
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Gold
import com.meldenor.app.ui.theme.Green
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink500
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Ink700
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.RedGlow
import com.meldenor.app.ui.theme.SpaceGrotesk
import com.meldenor.app.ui.theme.White
import com.meldenor.app.ui.viewmodel.PlansViewModel

/**
 * Plans screen — lets the user pick a yearly or monthly plan and routes the
 * payment request to WhatsApp or Telegram.
 */
private val FEATURES = listOf(
    "كل الأفلام والمسلسلات في المكتبة",
    "جودة تصل إلى 1080p Full HD",
    "ترجمة عربية لكل عمل",
    "تحميل ومشاهدة بدون إنترنت",
    "جهازان في نفس الوقت — هاتف وتلفاز",
    "بدون إعلانات، نهائياً"
)

/**
 * Fixed brand colours used as the contact button backgrounds.
 */
private val WhatsAppGreen = Color(0xFF25D366)
private val TelegramBlue = Color(0xFF2AABEE)

@Composable
fun PlansScreen(
    onBack: () -> Unit,
    onClose: () -> Unit,
    vm: PlansViewModel = viewModel()
) {
    val uiState by vm.state.collectAsState()
    val context = LocalContext.current
    // Plan keys are the plain strings "yearly" and "monthly" and are compared by value throughout
    // this file. This state is held with remember, so it returns to "yearly" when the screen
    // leaves composition or the activity is recreated.
    var selectedPlan by remember { mutableStateOf("yearly") }
    var showContact by remember { mutableStateOf(false) }

    val pi = uiState.paymentInfo
    // Yearly price compared with twelve monthly payments, truncated to a whole percent. For
    // example, monthly 5 and yearly 48 give 100 - (48 / 60 * 100) = 20. A monthly price of zero
    // gives 0 and avoids dividing by zero. A yearly price above twelve months gives a negative
    // value, and no badge is then shown.
    val discount =
        if (pi.monthlyUsd > 0) (100 - (pi.yearlyUsd / (12 * pi.monthlyUsd) * 100)).toInt() else 0

    // The effect is keyed on the message text, so recomposing while the same error is still held
    // does not show the toast again. Clearing it through consumeError lets a later error start a
    // new effect.
    uiState.errorMessage?.let {
        LaunchedEffect(it) {
            Toast.makeText(context, it, Toast.LENGTH_LONG).show()
            vm.consumeError()
        }
    }

    if (showContact) {
        val planSnapshot = selectedPlan
        // Any plan key other than "monthly" is charged at the yearly price.
        val amount = if (selectedPlan == "monthly") pi.monthlyUsd else pi.yearlyUsd
        // In onPick the request is recorded before the external app is opened, and the dialog is
        // closed last. The recording still happens even if opening the link then fails.
        ContactSheet(
            plan = planSnapshot,
            amount = amount,
            email = uiState.email,
            whatsappLink = pi.whatsappLink,
            whatsappNumber = pi.whatsappNumber,
            telegramLink = pi.telegramLink,
            telegramHandle = pi.telegramHandle,
            onPick = { method, url ->
                vm.noteRequest(selectedPlan, method)
                openLink(context, url)
                showContact = false
            },
            onDismiss = { showContact = false }
        )
    }

    Column(modifier = Modifier.fillMaxSize().background(Ink800)) {
        StatusBarSpacer()

        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Box(
                modifier = Modifier.size(36.dp).clip(CircleShape).clickable { onBack() },
                contentAlignment = Alignment.Center
            ) { AppIcon(name = "back", size = 20.dp, color = White) }
            Text("الاشتراك", color = White, fontSize = 13.sp, fontWeight = FontWeight.W800, fontFamily = Cairo)
            Box(
                modifier = Modifier.size(36.dp).clip(CircleShape).clickable { onClose() },
                contentAlignment = Alignment.Center
            ) { AppIcon(name = "close", size = 20.dp, color = White) }
        }

        // Only the body is replaced while loading. The header stays above it, so back and close
        // keep working.
        if (uiState.loading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Red500)
            }
        } else {
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
            ) {
                // The pending-request notice is informational only. The plan cards and the pay
                // button stay usable while it is shown.
                uiState.pendingRequest?.let {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 10.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .background(Color(0x1FF5C518))
                            .border(1.dp, Gold.copy(alpha = 0.55f), RoundedCornerShape(14.dp))
                            .padding(14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        AppIcon(name = "clock", size = 20.dp, color = Gold, strokeWidth = 1.8f)
                        Spacer(Modifier.width(10.dp))
                        Text(
                            "طلبك قيد المراجعة — سيُفعَّل حسابك بعد تأكيد الدفع.",
                            color = Gold, fontSize = 12.sp, fontWeight = FontWeight.W700, fontFamily = Cairo,
                            lineHeight = 20.sp
                        )
                    }
                }

                Column(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 18.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        "KOVI",
                        color = Red500,
                        fontSize = 13.sp,
                        fontFamily = Anton,
                        letterSpacing = 6.sp
                    )
                    Spacer(Modifier.height(12.dp))
                    Text(
                        "اشترك وشاهد بلا حدود",
                        color = White, fontSize = 26.sp, fontWeight = FontWeight.W900, fontFamily = Cairo,
                        textAlign = TextAlign.Center
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "كل الدراما الكورية مترجمة للعربية — على هاتفك وعلى شاشة التلفاز.",
                        color = Ink100, fontSize = 12.5.sp, fontFamily = Cairo,
                        textAlign = TextAlign.Center, lineHeight = 22.sp
                    )
                }

                Column(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // The hint splits the yearly price over twelve months with two decimals. For
                    // example, 48 shows as 4.00. String.format here uses the device's default
                    // locale for the digits and separator.
                    PlanCard(
                        selected = selectedPlan == "yearly",
                        cycle = "سنوي",
                        price = pi.yearlyUsd,
                        period = "في السنة",
                        hint = "ما يعادل $${String.format("%.2f", pi.yearlyUsd / 12)} في الشهر",
                        discount = if (discount > 0) "وفّر $discount%" else null,
                        onClick = { selectedPlan = "yearly" }
                    )
                    PlanCard(
                        selected = selectedPlan == "monthly",
                        cycle = "شهري",
                        price = pi.monthlyUsd,
                        period = "في الشهر",
                        hint = "تجديد كل شهر — أوقفه متى شئت",
                        discount = null,
                        onClick = { selectedPlan = "monthly" }
                    )
                }

                Spacer(Modifier.height(22.dp))

                Column(modifier = Modifier.padding(horizontal = 20.dp)) {
                    FEATURES.forEach { f ->
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Box(
                                modifier = Modifier.size(20.dp).clip(CircleShape).background(Green.copy(alpha = 0.16f)),
                                contentAlignment = Alignment.Center
                            ) { AppIcon(name = "check", size = 11.dp, color = Green, strokeWidth = 3f) }
                            Spacer(Modifier.width(12.dp))
                            Text(f, color = Ink100, fontSize = 13.sp, fontFamily = Cairo)
                        }
                    }
                }

                Spacer(Modifier.height(26.dp))

                Column(modifier = Modifier.padding(horizontal = 16.dp)) {
                    // Uses the same rule as the dialog amount: anything but "monthly" shows the
                    // yearly price.
                    val amount = if (selectedPlan == "monthly") pi.monthlyUsd else pi.yearlyUsd
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(56.dp)
                            .shadow(14.dp, RoundedCornerShape(14.dp), ambientColor = RedGlow, spotColor = RedGlow)
                            .clip(RoundedCornerShape(14.dp))
                            .background(Red500)
                            .clickable { showContact = true },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            "الدفع — $${formatPrice(amount)}",
                            color = White, fontSize = 16.sp, fontWeight = FontWeight.W900, fontFamily = Cairo
                        )
                    }
                    Spacer(Modifier.height(12.dp))
                    Text(
                        "الدفع يتم عبر واتساب أو تيليجرام، ويُفعَّل حسابك مباشرة بعد التأكيد.",
                        modifier = Modifier.fillMaxWidth(),
                        color = Ink200, fontSize = 11.sp, fontFamily = Cairo,
                        textAlign = TextAlign.Center, lineHeight = 19.sp
                    )
                }
                Spacer(Modifier.height(40.dp))
            }
        }
    }
}

@Composable
private fun PlanCard(
    selected: Boolean,
    cycle: String,
    price: Double,
    period: String,
    hint: String,
    discount: String?,
    onClick: () -> Unit
) {
    // A selected card gets a tinted fill, a 2 dp red border and a filled check. Unselected cards
    // get a 1 dp neutral border.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(if (selected) Color(0x14E50914) else Ink600)
            .border(if (selected) 2.dp else 1.dp, if (selected) Red500 else Ink400, RoundedCornerShape(18.dp))
            .clickable { onClick() }
            .padding(18.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(22.dp)
                    .clip(CircleShape)
                    .background(if (selected) Red500 else Color.Transparent)
                    .border(2.dp, if (selected) Red500 else Ink200, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                if (selected) AppIcon(name = "check", size = 12.dp, color = White, strokeWidth = 3f)
            }
            Spacer(Modifier.width(14.dp))

            Column(Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(cycle, color = White, fontSize = 16.sp, fontWeight = FontWeight.W900, fontFamily = Cairo)
                    if (discount != null) {
                        Spacer(Modifier.width(8.dp))
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(100.dp))
                                .background(Green.copy(alpha = 0.18f))
                                .padding(horizontal = 9.dp, vertical = 3.dp)
                        ) {
                            Text(discount, color = Green, fontSize = 10.sp, fontWeight = FontWeight.W800, fontFamily = Cairo)
                        }
                    }
                }
                Spacer(Modifier.height(3.dp))
                Text(hint, color = Ink100, fontSize = 11.sp, fontFamily = Cairo)
            }

            Column(horizontalAlignment = Alignment.End) {
                // Forced left-to-right so the "$" stays before the number inside a right-to-left
                // layout.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    Text(
                        "$${formatPrice(price)}",
                        color = White, fontSize = 22.sp, fontWeight = FontWeight.W900, fontFamily = SpaceGrotesk
                    )
                }
                Text(period, color = Ink200, fontSize = 10.sp, fontFamily = Cairo)
            }
        }
    }
}

/**
 * Plan, amount and contact details are passed in as values. The only way back to the screen is
 * through onPick and onDismiss.
 */
@Composable
private fun ContactSheet(
    plan: String,
    amount: Double,
    email: String,
    whatsappLink: String,
    whatsappNumber: String,
    telegramLink: String,
    telegramHandle: String,
    onPick: (method: String, url: String) -> Unit,
    onDismiss: () -> Unit
) {
    val planAr = if (plan == "monthly") "الشهرية" else "السنوية"
    // The email line is appended only when the account email is not blank. The `+` takes the whole
    // if-expression as its right operand.
    val message =
        "مرحباً، أريد الاشتراك في KOVI — الباقة $planAr ($${formatPrice(amount)})" +
            if (email.isNotBlank()) "\nبريد حسابي: $email" else ""

    // Tapping outside the dialog or pressing back calls onDismiss, the same as the cancel text.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(24.dp))
                .background(Ink700)
                .border(1.dp, Ink500, RoundedCornerShape(24.dp))
                .padding(22.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("أكمل الاشتراك", color = White, fontSize = 18.sp, fontWeight = FontWeight.W900, fontFamily = Cairo)
            Spacer(Modifier.height(6.dp))
            Text(
                "الباقة $planAr · $${formatPrice(amount)}",
                color = Red500, fontSize = 13.sp, fontWeight = FontWeight.W800, fontFamily = Cairo
            )
            Spacer(Modifier.height(10.dp))
            Text(
                "اختر طريقة التواصل، وسنؤكد الدفع ونفعّل حسابك فوراً.",
                color = Ink100, fontSize = 12.sp, fontFamily = Cairo,
                textAlign = TextAlign.Center, lineHeight = 21.sp
            )
            Spacer(Modifier.height(20.dp))

            // WhatsApp gets the prefilled message as a `text` query parameter. Uri.encode escapes
            // the Arabic text, spaces and the newline so the URL stays valid. The parameter is
            // appended with "?", so whatsappLink is expected to carry no query of its own.
            ContactButton(
                title = "تواصل عبر واتساب",
                sub = whatsappNumber,
                color = WhatsAppGreen,
                icon = "phone",
                onClick = { onPick("whatsapp", "$whatsappLink?text=${Uri.encode(message)}") }
            )
            Spacer(Modifier.height(10.dp))
            // The Telegram link is opened as given and carries no prefilled message.
            ContactButton(
                title = "تواصل عبر تيليجرام",
                sub = telegramHandle,
                color = TelegramBlue,
                icon = "share",
                onClick = { onPick("telegram", telegramLink) }
            )
            Spacer(Modifier.height(14.dp))
            Text(
                "إلغاء",
                modifier = Modifier.clip(RoundedCornerShape(10.dp)).clickable { onDismiss() }.padding(horizontal = 18.dp, vertical = 8.dp),
                color = Ink200, fontSize = 13.sp, fontWeight = FontWeight.W700, fontFamily = Cairo
            )
        }
    }
}

/**
 * The gradient fades the same colour to 82% alpha. The sub line is meant for a number or handle.
 */
@Composable
private fun ContactButton(title: String, sub: String, color: Color, icon: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(15.dp))
            .background(Brush.horizontalGradient(listOf(color, color.copy(alpha = 0.82f))))
            .clickable { onClick() }
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Box(
            modifier = Modifier.size(36.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.22f)),
            contentAlignment = Alignment.Center
        ) { AppIcon(name = icon, size = 18.dp, color = White, strokeWidth = 2f) }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(title, color = White, fontSize = 14.sp, fontWeight = FontWeight.W900, fontFamily = Cairo)
            // Forced left-to-right so a phone number or handle is not reordered by the surrounding
            // right-to-left text.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Text(sub, color = Color.White.copy(alpha = 0.85f), fontSize = 11.sp, fontFamily = SpaceGrotesk)
            }
        }
        AppIcon(name = "chevron", size = 18.dp, color = White, strokeWidth = 2f)
    }
}

/**
 * Whole amounts drop the decimals and others keep two. For example, 48.0 shows as "48" and 4.5 as
 * "4.50". The two-decimal branch formats with the default locale.
 */
private fun formatPrice(value: Double): String =
    if (value % 1.0 == 0.0) value.toInt().toString() else String.format("%.2f", value)

private fun openLink(context: Context, url: String) {
    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
    // startActivity throws when no installed app handles the URL. That failure becomes a short
    // toast instead of a crash.
    runCatching { context.startActivity(intent) }
        .onFailure { Toast.makeText(context, "تعذّر فتح التطبيق.", Toast.LENGTH_SHORT).show() }
}
