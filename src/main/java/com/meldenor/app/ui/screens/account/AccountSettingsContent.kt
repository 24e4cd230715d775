/*
 * Renders the settings section of the account list as a heading above a rounded card. The card
 * holds six rows separated by dividers: plan, support, personal info, language, QR login and
 * logout. Everything the card shows comes in through the constructor: the profile, the click
 * callbacks, and three observed states. The states are read inside invoke, so the card recomposes
 * when the agent role, the unread count or the QR message changes. The profile and language rows
 * pass a null onClick, and the logout row passes an empty subtitle.
 */
package com.meldenor.app.ui.screens.account

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.meldenor.app.data.api.dto.MeResponse
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink600

/**
 * Settings list item — the column of rows (subscription, support, profile,
 * language, QR login, logout).
 */
internal class AccountSettingsContent(
    private val me: MeResponse,
    private val onPlans: () -> Unit,
    private val onOpenSupport: () -> Unit,
    private val scanQr: () -> Unit,
    private val onLogout: () -> Unit,
    private val supportIsAgent: State<Boolean>,
    private val supportUnread: State<Int>,
    private val qrMessage: MutableState<String?>,
) {
    /**
     * As an operator, an instance is called like a function with the scope of the enclosing lazy
     * list item.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
                    Column(modifier = Modifier.padding(horizontal = 20.dp)) {
                        // Section heading, widely letter-spaced and padded away from the card
                        // below it.
                        Text(
                            "الإعدادات",
                            color = Ink200,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.W800,
                            fontFamily = Cairo,
                            letterSpacing = 2.sp,
                            modifier = Modifier.padding(bottom = 10.dp),
                        )
                        // The card clips to the same 12dp rounded shape that its border uses, so
                        // the background and the rows stay inside the corners.
                        Column(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(Ink600)
                                    .border(1.dp, Ink400, RoundedCornerShape(12.dp)),
                        ) {
                            // Highlighted for any tier other than the exact string "free", so an
                            // empty or unrecognised tier value is highlighted too.
                            SettingsRow(
                                "crown",
                                "الباقة الحالية",
                                me.subscriptionLabel,
                                highlight = me.subscriptionTier != "free",
                                onClick = onPlans,
                            )
                            Divider()
                            // The title and subtitle depend on whether the user is a support
                            // agent. The highlight depends only on the unread count, for agents
                            // and users alike.
                            SettingsRow(
                                "mail",
                                if (supportIsAgent.value) "صندوق الدعم" else "الدعم وطلب فيلم أو مسلسل",
                                when {
                                    // The agent-with-unread case must come first, or the plain
                                    // agent branch below would hide the count. For example, an
                                    // agent with 3 unread sees the awaiting-reply text with 3.
                                    supportIsAgent.value && supportUnread.value > 0 ->
                                        "${supportUnread.value} رسالة تنتظر الرد"
                                    supportIsAgent.value -> "محادثات المستخدمين"
                                    // Reached only by non-agents. An unread count of zero or less
                                    // falls through to the default invitation text.
                                    supportUnread.value > 0 -> "${supportUnread.value} رسالة جديدة"
                                    else -> "راسلنا واطلب أي عمل تريده"
                                },
                                highlight = supportUnread.value > 0,
                                onClick = onOpenSupport,
                            )
                            Divider()
                            // Shows the account email from the profile, with no click action.
                            SettingsRow(
                                "user",
                                "المعلومات الشخصية",
                                me.email,
                                highlight = false,
                                onClick = null,
                            )
                            Divider()
                            // The language value is a fixed label rather than a stored setting,
                            // and the row has no click action.
                            SettingsRow(
                                "globe",
                                "اللغة والمنطقة",
                                "العربية",
                                highlight = false,
                                onClick = null,
                            )
                            // The QR message state replaces this row's default subtitle until it
                            // is set back to null.
                            Divider()
                            // يعرض الصف رسالة مسح الـ QR إن وُجدت بدل النص الافتراضي
                            SettingsRow(
                                "devices",
                                "تسجيل الدخول بالـ QR",
                                qrMessage.value ?: "لتشغيل حسابك على الشاشة الكبيرة",
                                highlight = false,
                                onClick = scanQr,
                            )
                            Divider()
                            // Logout is the last row and passes an empty subtitle.
                            SettingsRow("logout", "تسجيل الخروج", "", highlight = false, onClick = onLogout)
                        }
                    }
    }
}
