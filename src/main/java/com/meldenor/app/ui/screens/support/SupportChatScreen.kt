/*
 * Shows a chat screen that is either the support conversation (chatId of zero or less) or a
 * conversation with one user (positive chatId). The screen is built from a header, a message list
 * with day separators, an error line and a composer. State comes from a SupportChatViewModel
 * collected as Compose state, and every change flows one way: typed text is held locally until
 * sent through vm.send, and picked images go through sendPickedImage. Each message is drawn by
 * MessageBubbleRow, which labels days with dayLabel and times with timeOf. Both work by cutting
 * fixed character ranges out of the ISO timestamp string, not by parsing it.
 */
package com.meldenor.app.ui.screens.support

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.meldenor.app.R
import com.meldenor.app.data.api.dto.SupportMessageDto
import com.meldenor.app.notifications.NotificationsOffBanner
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.components.StatusBarSpacer
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Green
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Ink500
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.SpaceGrotesk
import com.meldenor.app.ui.theme.White
import com.meldenor.app.ui.viewmodel.GenericVmFactory
import com.meldenor.app.ui.viewmodel.SupportChatViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

@Composable
fun SupportChatScreen(
    onBack: () -> Unit,
    chatId: Int = 0,
    name: String? = null,
    // One VM per chat id.
    vm: SupportChatViewModel = viewModel(
        key = "support_${chatId}",
        factory = GenericVmFactory {
            // A non-positive chatId is mapped to null, so the view model gets null for the support
            // chat and the real id otherwise.
            SupportChatViewModel(if (chatId > 0) chatId else null)
        },
    ),
) {
    // The State object is kept as well as the delegated value, because the item content builder
    // below takes the State itself rather than a snapshot.
    val stateDelegate = vm.state.collectAsState()
    val state by stateDelegate
    val ctx = LocalContext.current
    val listState = rememberLazyListState()
    // The draft lives only in this composition, not in the view model, so it resets whenever the
    // screen is removed from composition.
    var draft by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    // Photo picker; a picked image is handed to the view model.
    val picker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        if (uri != null) {
            // This runs in a coroutine from rememberCoroutineScope, which is cancelled when the
            // screen leaves composition. A cancelled picker (null uri) sends nothing.
            scope.launch { sendPickedImage(vm, ctx, uri) }
        }
    }

    // Auto-scroll to the freshest message whenever the message count changes.
    LaunchedEffect(state.messages.size) {
        // This guard is needed because the list is not composed at all when empty, and an empty
        // list has lastIndex -1.
        if (state.messages.isNotEmpty()) {
            // With 5 messages this scrolls to index 4. runCatching swallows any failure of the
            // scroll, including the cancellation that happens when a new count restarts this
            // effect mid-animation.
            runCatching { listState.animateScrollToItem(state.messages.lastIndex) }
        }
    }

    // imePadding lifts the whole column, composer included, above the on-screen keyboard.
    Column(
        Modifier.fillMaxSize().background(Ink800).imePadding(),
    ) {
        StatusBarSpacer()
        NotificationsOffBanner()

        // Header — back button, avatar, title and subtitle.
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The clip comes before clickable so the touch ripple is circular and limited to the
            // 38dp button.
            Box(
                Modifier.size(38.dp)
                    .clip(CircleShape)
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) { AppIcon("back", 20.dp, White, 2f) }
            Spacer(Modifier.size(6.dp))
            // The circle background shows behind the letter fallback and around any image that
            // does not cover it.
            Box(
                Modifier.size(40.dp)
                    .clip(CircleShape)
                    .background(if (chatId > 0) Red500 else Ink600),
                contentAlignment = Alignment.Center,
            ) {
                val avatarUrl = state.other.avatarUrl
                when {
                    // For a user chat, a non-blank avatar URL wins. Otherwise the user's initial
                    // is shown, or "?" when that letter is blank. The support chat always shows
                    // the bundled logo.
                    chatId > 0 && !avatarUrl.isNullOrBlank() ->
                        AsyncImage(
                            model = avatarUrl,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                    chatId > 0 ->
                        Text(state.other.avatarLetter.ifBlank { "?" },
                            color = White, fontSize = 17.sp,
                            fontWeight = FontWeight.W900, fontFamily = Cairo)
                    else ->
                        Image(
                            painter = painterResource(R.drawable.kovi_logo),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                        )
                }
            }
            Spacer(Modifier.size(10.dp))
            Column(Modifier.weight(1f)) {
                // An explicit name argument overrides both fallbacks. Without it, a user chat uses
                // the other party's name (a fixed placeholder if blank), and support uses a fixed
                // title.
                Text(name ?: when {
                    chatId > 0 -> state.other.name.ifBlank { "مستخدم" }
                    else       -> "دعم KOVI"
                }, color = White, fontSize = 15.sp,
                    fontFamily = Cairo, fontWeight = FontWeight.W800, maxLines = 1)
                // A user chat shows the other party's email in SpaceGrotesk. The support chat
                // shows a fixed reply-time note in Cairo.
                Text(
                    if (chatId > 0) state.other.email else "نردّ عادةً خلال ساعات",
                    color = Ink200, fontSize = 11.sp,
                    fontFamily = if (chatId > 0) SpaceGrotesk else Cairo,
                    maxLines = 1,
                )
            }
        }
        Box(Modifier.fillMaxWidth().height(1.dp).background(Ink600))

        // weight(1f) gives the message area all the height left between the header and the
        // composer.
        Box(Modifier.weight(1f)) {
            when {
                // The spinner appears only on a load with nothing cached. A reload while messages
                // exist keeps the list on screen.
                state.loading && state.messages.isEmpty() ->
                    CircularProgressIndicator(Modifier.align(Alignment.Center), color = Red500)
                // Loading has finished with no messages, so the placeholder fits the chat type.
                state.messages.isEmpty() ->
                    EmptyChat(withUser = chatId > 0)
                else -> {
                    // Date separators between days.
                    LazyColumn(
                        Modifier.fillMaxSize(),
                        state = listState,
                        contentPadding = PaddingValues(start = 14.dp, top = 12.dp, end = 14.dp, bottom = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        val list = state.messages
                        // Each m.id must be unique within the list, because LazyColumn throws on
                        // duplicate keys.
                        // The first message always gets a separator. After that, days are
                        // compared by the text of each timestamp's date prefix, not by
                        // converting to the device time zone.
                        items(list.size, key = chatItemsIndexedKey(list) { _, m -> m.id },
                            contentType = chatItemsIndexedContentType(list),
                            itemContent = chatItemsIndexedContent(list, stateDelegate))
                    }
                }
            }
        }

        // A non-null error is shown as a red line just above the composer, and it disappears once
        // the state clears it.
        state.error?.let { Text(it, color = Red500, fontSize = 12.sp,
            fontFamily = Cairo,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) }

        // Composer — attach / growing input / send.
        Row(Modifier.fillMaxWidth()
            .background(Ink600)
            .navigationBarsPadding()
            .padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.Bottom) {
            // The picker is limited to images only, so no videos reach sendPickedImage.
            Box(
                Modifier.size(42.dp)
                    .clip(CircleShape)
                    .clickable { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                contentAlignment = Alignment.Center,
            ) { AppIcon("plus", 21.dp, Ink100, 2f) }
            // The input box grows with its content from 42dp to at most 140dp high.
            Box(
                Modifier.weight(1f).heightIn(min = 42.dp, max = 140.dp)
                    .clip(RoundedCornerShape(21.dp))
                    .background(Ink500)
                    .padding(horizontal = 16.dp, vertical = 11.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The placeholder and the text field share the TopStart position, so the hint sits
                // exactly where typing begins and is dropped on the first character.
                if (draft.isEmpty()) Text("اكتب رسالتك…",
                    color = Ink200, fontSize = 14.sp,
                    fontFamily = Cairo)
                BasicTextField(draft, { draft = it },
                    textStyle = TextStyle(
                        color = White, fontSize = 14.sp,
                        fontFamily = Cairo, lineHeight = 21.sp),
                    cursorBrush = SolidColor(Red500),
                    modifier = Modifier.fillMaxWidth())
            }
            Spacer(Modifier.size(8.dp))
            // Whitespace-only drafts cannot be sent, and a second tap is blocked while a send is
            // in flight.
            val canSend = draft.isNotBlank() && !state.sending
            Box(
                Modifier.size(42.dp)
                    .clip(CircleShape)
                    .background(if (draft.isBlank()) Ink500 else Red500)
                    .clickable(enabled = canSend) {
                        // The current draft text is passed to the view model first, then the field
                        // is cleared at once, whatever the outcome of the send.
                        vm.send(draft); draft = ""
                    },
                contentAlignment = Alignment.Center,
            ) {
                // While sending, a small spinner replaces the arrow icon inside the same 42dp
                // circle.
                if (state.sending)
                    CircularProgressIndicator(Modifier.size(18.dp),
                        color = White, strokeWidth = 2.dp)
                else AppIcon("arrowLeft", 19.dp, White, 2.2f)
            }
        }
    }
}

/**
 * Draws one message, optionally preceded by a centred day label. The caller decides newDay, so
 * this function only renders it. Support messages are placed at the end side in a dimmer bubble,
 * and the user's messages at the start side in red. An image, a body and a time row stack inside
 * the bubble.
 */
@Composable
internal fun MessageBubbleRow(m: SupportMessageDto, newDay: Boolean) {
    Column(Modifier.fillMaxWidth()) {
        if (newDay) {
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                // The label text comes from dayLabel, so it reads as today, yesterday or the raw
                // date prefix.
                Text(
                    dayLabel(m.createdAt),
                    Modifier.padding(vertical = 6.dp)
                        .clip(RoundedCornerShape(100))
                        .background(Ink600)
                        .padding(horizontal = 10.dp, vertical = 3.dp),
                    color = Ink200,
                    fontSize = 10.sp,
                    fontFamily = Cairo,
                )
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = if (m.fromSupport) Arrangement.End else Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Column(
                // The bubble's bottom corner on its own side is small.
                modifier = Modifier
                    .widthIn(max = 290.dp)
                    .clip(RoundedCornerShape(
                        topStart = 16.dp, topEnd = 16.dp,
                        bottomEnd = if (m.fromSupport) 4.dp else 16.dp,
                        bottomStart = if (m.fromSupport) 16.dp else 4.dp,
                    ))
                    .background(if (m.fromSupport) Ink500 else Red500)
                    .padding(if (m.imageUrl != null) 4.dp else 11.dp),
            ) {
                if (m.imageUrl != null) {
                    AsyncImage(
                        model = m.imageUrl,
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .fillMaxWidth()
                            // Height is capped; Crop clips the overflow.
                            .heightIn(max = 260.dp)
                            .clip(RoundedCornerShape(12.dp)),
                    )
                    // The gap is added only when a non-blank caption follows the image.
                    if (!m.body.isNullOrBlank()) Spacer(Modifier.height(6.dp))
                }
                // Null or blank bodies produce no text, so an image-only message is just the
                // picture plus its time.
                m.body?.takeIf { it.isNotBlank() }?.let {
                    Text(
                        text = it,
                        color = White,
                        fontSize = 14.sp,
                        fontFamily = Cairo,
                        lineHeight = 22.sp,
                        modifier = if (m.imageUrl != null)
                            Modifier.padding(horizontal = 7.dp)
                        else Modifier,
                    )
                }
                // Timestamp row — small mono, dim white, bottom-end aligned.
                Row(
                    modifier = Modifier.align(Alignment.End)
                        .padding(start = 6.dp, top = 3.dp, end = 6.dp, bottom = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Broadcast messages get a fixed prefix before the time, in the same dim
                    // style.
                    if (m.broadcast) {
                        // 0x99FFFFFF is ARGB white at alpha 0x99 (153/255, about 60%), so it reads
                        // on both bubble colours.
                        Text("للجميع · ", color = Color(0x99FFFFFF),
                            fontSize = 9.sp, fontFamily = Cairo)
                    }
                    // timeOf returns an empty string for timestamps shorter than 16 characters,
                    // which leaves only the row padding.
                    Text(
                        timeOf(m.createdAt),
                        color = Color(0x99FFFFFF),
                        fontSize = 9.sp,
                        fontFamily = SpaceGrotesk,
                    )
                }
            }
        }
    }
}

/**
 * Placeholder for a chat with no messages. withUser picks an icon and wording for a user
 * conversation, and false picks the logo and a prompt to request content from support.
 */
@Composable
private fun EmptyChat(withUser: Boolean) {
    Column(
        modifier = Modifier.fillMaxSize().padding(36.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A user chat shows a mail icon in a 70dp circle. Support shows the 96dp logo clipped to a
        // circle.
        if (withUser) {
            Box(Modifier.size(70.dp).clip(CircleShape)
                .background(Ink600),
                contentAlignment = Alignment.Center) {
                AppIcon("mail", 30.dp, Green, 1.8f)
            }
        } else {
            Image(
                painter = painterResource(R.drawable.kovi_logo),
                contentDescription = null,
                modifier = Modifier.size(96.dp).clip(CircleShape),
            )
        }
        Spacer(Modifier.height(16.dp))
        // Both text blocks switch on the same flag, so the heading and hint always match the
        // chosen icon.
        Text(
            text = if (withUser) "لا رسائل بعد مع هذا المستخدم"
                   else         "اطلب فيلماً أو مسلسلاً",
            color = White, fontSize = 17.sp,
            fontWeight = FontWeight.W800,
            fontFamily = Cairo,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = if (withUser) "اكتب أول رسالة وستصله فوراً."
                   else         "اكتب اسم العمل الذي تريده — أو أي ملاحظة أو مشكلة — وسيصلك الرد هنا.",
            color = Ink100, fontSize = 13.sp,
            fontFamily = Cairo,
            textAlign = TextAlign.Center,
            lineHeight = 23.sp,
        )
    }
}

// YYYY-MM-DD prefix of an ISO timestamp.
internal fun dayOf(ts: String): String = ts.take(10)
// HH:MM portion of an ISO timestamp.
private fun timeOf(ts: String): String =
    if (ts.length >= 16) ts.substring(11, 16) else ""
// Friendly day separator (Today / Yesterday / yyyy-MM-dd).
private fun dayLabel(ts: String): String {
    // The date is the first ten characters of the timestamp, taken as text with no time-zone
    // conversion.
    val d = dayOf(ts)
    // Today's date is formatted in the device's default time zone. Locale.US keeps the digits
    // ASCII so they can equal the timestamp prefix.
    val today = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        .format(Date())
    // Yesterday is now minus 86,400,000 ms (exactly 24 hours), formatted the same way.
    val yesterday = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        .format(Date(System.currentTimeMillis() - 86_400_000))
    // Matching is plain string equality. A prefix equal to neither string is returned unchanged as
    // the label.
    return when (d) {
        today -> "اليوم"
        yesterday -> "أمس"
        else -> d
    }
}
