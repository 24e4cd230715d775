/*
 * Renders the support inbox screen from a SupportInboxViewModel: its collected state drives a
 * header with an unread summary, a search field, and either a spinner, an empty message or the
 * lazy list of threads. Search edits go straight to vm.setQuery, and a one-off toast in state is
 * shown and then cleared through vm.clearToast. A broadcast button opens BroadcastDialog, which
 * keeps its own draft text and audience and hands both to vm.broadcast on send. ThreadRow draws a
 * single conversation with avatar, name, subscriber tag, last message, time and unread badge.
 */
package com.meldenor.app.ui.screens.support

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.meldenor.app.data.api.dto.SupportThreadItemDto
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.components.StatusBarSpacer
import com.meldenor.app.ui.theme.Gold
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Ink500
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.SpaceGrotesk
import com.meldenor.app.ui.viewmodel.SupportInboxViewModel

// Support inbox "صندوق الدعم" with a broadcast dialog.
@Composable
fun SupportInboxScreen(
    onBack: () -> Unit,
    onOpenThread: (userId: Int, name: String) -> Unit,
    vm: SupportInboxViewModel = viewModel(),
) {
    // Every new state emission recomposes the whole screen, so all UI below reads from this one
    // snapshot.
    val state by vm.state.collectAsState()
    val ctx = LocalContext.current
    // This is local UI state only; the view model never sees whether the dialog is open.
    var showBroadcast by remember { mutableStateOf(false) }

    // The effect is keyed on the toast value, so it reruns only when that value changes. Clearing
    // it after showing resets the key to null, which lets an identical message later trigger a
    // fresh toast; without clearToast a repeated equal message would not show.
    LaunchedEffect(state.toast) {
        state.toast?.let { Toast.makeText(ctx, it, Toast.LENGTH_LONG).show(); vm.clearToast() }
    }

    // onSend closes the dialog right after calling vm.broadcast, so the sending flag only shows in
    // the dialog if it is reopened before state.sendingBroadcast turns false.
    if (showBroadcast) {
        BroadcastDialog(
            sending = state.sendingBroadcast,
            onDismiss = { showBroadcast = false },
            onSend = { text, audience -> vm.broadcast(text, audience); showBroadcast = false },
        )
    }

    Column(Modifier.fillMaxSize().background(Ink800)) {
        StatusBarSpacer()
        // Header bar
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 38dp circular box gives the back icon a larger tap target than the 20dp icon
            // itself.
            Box(
                Modifier.size(38.dp).clip(CircleShape).clickable { onBack() },
                contentAlignment = Alignment.Center,
            ) { AppIcon("back", size = 20.dp, color = White, strokeWidth = 2f) }
            Spacer(Modifier.size(4.dp))
            // weight(1f) lets the title column take all remaining width, which pushes the
            // broadcast button to the row's end.
            Column(Modifier.weight(1f)) {
                Text("صندوق الدعم", color = White, fontFamily = Cairo, fontWeight = FontWeight.Black, fontSize = 18.sp)
                // With unreadTotal 3 the subtitle shows the waiting-message count in red; with 0
                // unread and 12 threads it shows the conversation count, 12, in grey.
                Text(
                    if (state.unreadTotal > 0) "${state.unreadTotal} رسالة تنتظر الرد" else "${state.threads.size} محادثة",
                    color = if (state.unreadTotal > 0) Red500 else Ink200, fontFamily = Cairo, fontSize = 11.sp,
                )
            }
            // Broadcast
            Box(
                Modifier.clip(RoundedCornerShape(10.dp)).background(Red500)
                    .clickable { showBroadcast = true }.padding(horizontal = 12.dp, vertical = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    AppIcon("bell", size = 14.dp, color = White, strokeWidth = 2f)
                    Spacer(Modifier.size(6.dp))
                    Text("رسالة للجميع", color = White, fontFamily = Cairo, fontWeight = FontWeight.ExtraBold, fontSize = 12.sp)
                }
            }
        }

        // Search
        Box(
            Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 4.dp).height(42.dp)
                .clip(RoundedCornerShape(10.dp)).background(Ink600).padding(horizontal = 14.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // The placeholder and the text field share a CenterStart box and overlap, so the hint
            // is drawn only while the query is empty.
            if (state.query.isEmpty()) Text("ابحث باسم أو بريد…", color = Ink200, fontFamily = Cairo, fontSize = 13.sp)
            // The field shows state.query, so typed text appears only after vm.setQuery updates
            // the state and the screen recomposes.
            BasicTextField(
                value = state.query, onValueChange = vm::setQuery, singleLine = true,
                textStyle = TextStyle(color = White, fontFamily = Cairo, fontSize = 13.sp),
                cursorBrush = SolidColor(Red500), modifier = Modifier.fillMaxWidth(),
            )
        }

        val threads = state.threads
        when {
            // The order of branches matters. The spinner appears only when loading with nothing to
            // show, so a reload with existing threads keeps the old list visible, and an empty
            // list that is not loading shows the empty message.
            state.loading && threads.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Red500)
            }
            threads.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("لا محادثات بعد.", color = Ink100, fontFamily = Cairo, fontSize = 14.sp)
            }
            else -> LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 12.dp, end = 12.dp, top = 8.dp, bottom = 28.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Rows are addressed by index, with keys built by threadsKey from each threadId so
                // a row keeps its identity when the list reorders. LazyColumn requires unique
                // keys, so two threads sharing a threadId in one list would fail.
                items(threads.size, key = threadsKey(threads) { it.threadId },
                    contentType = threadsContentType(threads, threadsNullContentType),
                    itemContent = threadsContent(threads, onOpenThread))
            }
        }
    }
}

/**
 * The row background is lighter when unread > 0, which marks threads awaiting a reply.
 */
@Composable
internal fun ThreadRow(t: SupportThreadItemDto, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
            .background(if (t.unread > 0) Ink500 else Ink600)
            .clickable { onClick() }.padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Avatar: profile photo if the account has one, else a red letter circle.
        Box(
            Modifier.size(46.dp).clip(CircleShape).background(Red500),
            contentAlignment = Alignment.Center,
        ) {
            // Copying avatarUrl into a local val lets the null check smart-cast. isNullOrBlank
            // treats null, empty and whitespace-only URLs alike and falls back to the letter. Crop
            // fills the clipped 46dp circle.
            val url = t.avatarUrl
            if (!url.isNullOrBlank()) {
                AsyncImage(url, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            } else {
                // If avatarLetter is blank the first character of name is used; if both are blank
                // the red circle is left without text.
                Text(t.avatarLetter.ifBlank { t.name.take(1) }, color = White, fontFamily = Cairo,
                    fontWeight = FontWeight.Black, fontSize = 18.sp)
            }
        }
        Spacer(Modifier.size(11.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A blank name falls back to the email. weight(1f) lets long text ellipsize while
                // still leaving room for the subscriber tag.
                Text(t.name.ifBlank { t.email }, color = White, fontFamily = Cairo,
                    fontWeight = FontWeight.ExtraBold, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f))
                if (t.subscriber) {
                    Spacer(Modifier.size(6.dp))
                    Text("مشترك", color = Gold, fontFamily = Cairo, fontWeight = FontWeight.Bold, fontSize = 9.sp)
                }
            }
            // A null last message renders as an empty line instead of failing.
            Text(t.lastMessage ?: "", color = Ink100, fontFamily = Cairo, fontSize = 12.sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Spacer(Modifier.size(8.dp))
        Column(horizontalAlignment = Alignment.End) {
            val at = t.lastAt
            // Characters 11 to 15 are the HH:mm part of a "yyyy-MM-ddTHH:mm..." shaped timestamp.
            // The length check of at least 16 avoids an out-of-range substring, and null or
            // shorter values show nothing.
            Text(if (at != null && at.length >= 16) at.substring(11, 16) else "",
                color = Ink200, fontFamily = SpaceGrotesk, fontSize = 10.sp)
            // The badge is drawn only for a positive unread count.
            if (t.unread > 0) {
                Spacer(Modifier.size(4.dp))
                Box(
                    Modifier.size(20.dp).clip(CircleShape).background(Red500),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("${t.unread}", color = White, fontFamily = SpaceGrotesk,
                        fontWeight = FontWeight.ExtraBold, fontSize = 10.sp)
                }
            }
        }
    }
}

/**
 * text and audience are remembered inside the dialog, which leaves composition whenever
 * showBroadcast is false, so each reopening starts with an empty draft and the "all" audience.
 */
@Composable
private fun BroadcastDialog(sending: Boolean, onDismiss: () -> Unit, onSend: (String, String) -> Unit) {
    var text by remember { mutableStateOf("") }
    // The selected key ("all", "subscribers" or "free") is passed unchanged as onSend's second
    // argument.
    var audience by remember { mutableStateOf("all") }
    // A back press or an outside tap calls onDismiss, which discards the draft.
    Dialog(onDismissRequest = onDismiss) {
        // imePadding keeps the dialog content above the on-screen keyboard while typing.
        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(Ink600)
                .padding(20.dp).imePadding(),
        ) {
            Text("رسالة إلى الجميع", color = White, fontFamily = Cairo, fontWeight = FontWeight.Black, fontSize = 18.sp)
            Spacer(Modifier.height(6.dp))
            Text("تصل داخل محادثة كل مستخدم، ويستطيع الرد عليها.", color = Ink100, fontFamily = Cairo, fontSize = 12.sp)
            Spacer(Modifier.height(14.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each chip sets audience to its key, so exactly one chip is highlighted at a
                // time.
                listOf("all" to "الكل", "subscribers" to "المشتركون", "free" to "المجانيون").forEach { (k, label) ->
                    Box(
                        Modifier.clip(RoundedCornerShape(100))
                            .background(if (audience == k) Red500 else Ink500)
                            .clickable { audience = k }
                            .padding(horizontal = 14.dp, vertical = 7.dp),
                    ) {
                        Text(
                            label, color = White, fontFamily = Cairo, fontSize = 12.sp,
                            fontWeight = if (audience == k) FontWeight.ExtraBold else FontWeight.SemiBold,
                        )
                    }
                }
            }
            Spacer(Modifier.height(14.dp))
            Box(
                Modifier.fillMaxWidth().heightIn(min = 110.dp).clip(RoundedCornerShape(12.dp))
                    .background(Ink500).padding(14.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // This hint overlaps the field at TopStart and disappears as soon as any character
                // is typed.
                if (text.isEmpty()) Text("اكتب الرسالة…", color = Ink200, fontFamily = Cairo, fontSize = 14.sp)
                BasicTextField(
                    value = text, onValueChange = { text = it },
                    textStyle = TextStyle(color = White, fontFamily = Cairo, fontSize = 14.sp, lineHeight = 23.sp),
                    cursorBrush = SolidColor(Red500), modifier = Modifier.fillMaxWidth(),
                )
            }
            Spacer(Modifier.height(16.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Send is tappable only when the text is not blank and no broadcast is in
                // progress, and its color follows the same rule. The text is passed as typed,
                // without trimming.
                Box(
                    Modifier.weight(1f).height(44.dp).clip(RoundedCornerShape(10.dp))
                        .background(if (text.isBlank() || sending) Ink500 else Red500)
                        .clickable(enabled = text.isNotBlank() && !sending) { onSend(text, audience) },
                    contentAlignment = Alignment.Center,
                ) {
                    // The label switches to a sending message while the flag is set, matching the
                    // disabled state.
                    Text(if (sending) "جارٍ الإرسال…" else "إرسال", color = White,
                        fontFamily = Cairo, fontWeight = FontWeight.ExtraBold, fontSize = 14.sp)
                }
                // Cancel takes the same path as a dismiss request, so the draft is discarded.
                Box(
                    Modifier.weight(1f).height(44.dp).clip(RoundedCornerShape(10.dp)).background(Ink500)
                        .clickable { onDismiss() },
                    contentAlignment = Alignment.Center,
                ) { Text("إلغاء", color = White, fontFamily = Cairo, fontWeight = FontWeight.Bold, fontSize = 14.sp) }
            }
        }
    }
}
