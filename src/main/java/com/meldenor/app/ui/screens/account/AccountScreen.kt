/*
 * Renders the account tab. While the profile loads it shows a spinner; on failure it shows an
 * error with a retry; once a profile exists it shows a lazy list built from item helpers.
 * accountScreenComposableContent keeps the dialog flags and avatar-upload state in remembered
 * holders and hands them, with the profile, to AccountScreenLazyListLambda, whose arguments follow
 * the order of accountScreenLazyListContent's parameters. One subscribe flag is shared: a
 * non-subscriber's resume tap and a pairing refusal both raise it.
 */
package com.meldenor.app.ui.screens.account

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.meldenor.app.data.api.dto.ContinueWatchItemDto
import com.meldenor.app.data.api.dto.DeviceDto
import com.meldenor.app.data.api.dto.MeResponse
import com.meldenor.app.support.SupportCenter
import com.meldenor.app.ui.components.AppAsyncImage
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.components.AppTextField
import com.meldenor.app.ui.components.DialogCard
import com.meldenor.app.ui.components.PrimaryButton
import com.meldenor.app.ui.components.PulseDot
import com.meldenor.app.ui.components.StatusBarSpacer
import com.meldenor.app.ui.components.SubscriptionRequiredDialog
import com.meldenor.app.ui.components.isSubscribed
import com.meldenor.app.ui.screens.notifications.ErrorCenter
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Gold
import com.meldenor.app.ui.theme.Green
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink50
import com.meldenor.app.ui.theme.Ink500
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White
import com.meldenor.app.ui.viewmodel.AccountViewModel
import kotlinx.coroutines.launch

/**
 * Account home: profile, stats, quick actions, continue watching, active devices and settings.
 * The body is [accountScreenComposableContent]; the list is [accountScreenLazyListContent].
 */
@Composable
fun AccountScreen(
    onGoHome: () -> Unit,
    onSeePlans: () -> Unit,
    onOpenDetail: (Int) -> Unit,
    onPlayTrailer: (Int) -> Unit,
    onPlayContinue: (Int, Long) -> Unit,
    onOpenWatchlist: () -> Unit,
    onOpenDownloads: () -> Unit,
    onOpenHistory: () -> Unit,
    onOpenNotifications: () -> Unit,
    onOpenSupport: () -> Unit,
    onGoAuth: () -> Unit,
    viewModel: AccountViewModel = viewModel(),
) {
    // Passes all twelve arguments unchanged to AccountScreenComposableLambda and calls the
    // composable it returns right away.
    AccountScreenComposableLambda(
        onGoHome, onSeePlans, onOpenDetail, onPlayTrailer, onPlayContinue, onOpenWatchlist,
        onOpenDownloads, onOpenHistory, onOpenNotifications, onOpenSupport, onGoAuth, viewModel,
    )()
}

/**
 * Owns the screen's transient state and chooses what to draw from the view model's state. The
 * holders use plain remember, so they reset whenever this content leaves composition.
 */
@Composable
internal fun accountScreenComposableContent(
    onGoHome: () -> Unit,
    onSeePlans: () -> Unit,
    onOpenDetail: (Int) -> Unit,
    onPlayTrailer: (Int) -> Unit,
    onPlayContinue: (Int, Long) -> Unit,
    onOpenWatchlist: () -> Unit,
    onOpenDownloads: () -> Unit,
    onOpenHistory: () -> Unit,
    onOpenNotifications: () -> Unit,
    onOpenSupport: () -> Unit,
    onGoAuth: () -> Unit,
    viewModel: AccountViewModel,
) {
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds the address of a just-uploaded avatar. ProfileHero shows it in place of the profile's
    // own picture until this content leaves composition.
    val avatarUrl = remember { mutableStateOf<String?>(null) }
    // True while an upload runs. While it is set, the avatar tap is disabled and a spinner is
    // drawn over the avatar.
    val uploadingAvatar = remember { mutableStateOf(false) }
    val showSubscribeDialog = remember { mutableStateOf(false) }
    val showCodeEntry = remember { mutableStateOf(false) }
    // Holds the latest result text from approvePairing; it is passed on to the settings item.
    val qrMessage = remember { mutableStateOf<String?>(null) }
    val supportIsAgent = SupportCenter.isAgent().collectAsState()
    val supportUnread = SupportCenter.unread.collectAsState()
    // The picker hands back the chosen image, or null when cancelled.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            // Set before the coroutine is launched, so the avatar is disabled from the next frame
            // even before the upload starts. pickAndUploadAvatar receives both holders.
            uploadingAvatar.value = true
            scope.launch { pickAndUploadAvatar(context, uri, viewModel, avatarUrl, uploadingAvatar) }
        }
    }

    // System back on this screen calls onGoHome.
    BackHandler(onBack = onGoHome)
    // A non-subscriber's tap on continue watching, or a refused TV code, asks them to subscribe.
    if (showSubscribeDialog.value) {
        SubscriptionRequiredDialog(
            onDismiss = { showSubscribeDialog.value = false },
            onSubscribe = { showSubscribeDialog.value = false; onSeePlans() },
        )
    }
    // No camera scanner here: the code the TV shows under its QR is typed in instead.
    if (showCodeEntry.value) {
        PairCodeDialog(
            onApprove = { code ->
                showCodeEntry.value = false
                viewModel.approvePairing(code, onResult = { qrMessage.value = it }, onNeedsSubscription = { showSubscribeDialog.value = true })
            },
            onDismiss = { showCodeEntry.value = false },
        )
    }

    // Copied into a local so the else branch below can treat it as non-null; state.me read through
    // the delegate could not be smart-cast.
    val me = state.me
    Column(Modifier.fillMaxSize().background(Ink800)) {
        StatusBarSpacer()
        // The loading state hides the list only when there is no profile yet. A reload with a
        // profile present keeps showing the list. A missing profile that is not loading shows the
        // error, whose retry calls viewModel.load.
        when {
            me == null && state.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Red500)
            }
            me == null -> ErrorCenter(state.error ?: "", onRetry = viewModel::load)
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                content = AccountScreenLazyListLambda(
                    me, onSeePlans, picker, avatarUrl, uploadingAvatar,
                    onOpenWatchlist, onOpenDownloads, onOpenHistory, onOpenNotifications, onPlayContinue,
                    isSubscribed(me.subscriptionTier, me.subscriptionExpiresAt), showSubscribeDialog, viewModel,
                    onOpenSupport, { showCodeEntry.value = true }, onGoAuth,
                    supportIsAgent, supportUnread, qrMessage,
                ),
            )
        }
    }
}

/**
 * Adds the account list's items to scope in a fixed order: hero, stats, quick actions, the
 * continue-watching header and row, an ad slot, devices, settings and a bottom spacer. Each
 * Account helper returns a function, and the item block calls it with its own LazyItemScope,
 * passed as this.
 */
internal fun accountScreenLazyListContent(
    me: MeResponse,
    onPlans: () -> Unit,
    picker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    avatarUrl: MutableState<String?>,
    uploadingAvatar: MutableState<Boolean>,
    onOpenWatchlist: () -> Unit,
    onOpenDownloads: () -> Unit,
    onOpenHistory: () -> Unit,
    onOpenNotifications: () -> Unit,
    onPlayEpisodeResume: (Int, Long) -> Unit,
    subscribed: Boolean,
    showSubscribeDialog: MutableState<Boolean>,
    viewModel: AccountViewModel,
    onOpenSupport: () -> Unit,
    scanQr: () -> Unit,
    onLogout: () -> Unit,
    supportIsAgent: State<Boolean>,
    supportUnread: State<Int>,
    qrMessage: MutableState<String?>,
    scope: LazyListScope,
) {
    with(scope) {
        item { AccountScreenHeroItem(me, onPlans, picker, avatarUrl, uploadingAvatar)(this) }
        item { AccountScreenStatsItem(me)(this) }
        item { AccountQuickActionsItem(me, onOpenWatchlist, onOpenDownloads, onOpenHistory, onOpenNotifications)(this) }
        // The header and the row show only when there is something to resume.
        if (me.continueWatching.isNotEmpty()) {
            item { AccountFollowingItem(me)(this) }
            item { AccountScreenItemContent(me, onPlayEpisodeResume, subscribed, showSubscribeDialog)(this) }
        }
        // AccountSharedItems.adSlot is one stored lambda, so every composition passes the same
        // item content.
        item(content = AccountSharedItems.adSlot)
        // The devices card is left out when the list is empty. A revoke passes the device id to
        // viewModel.revokeDevice.
        if (me.devices.isNotEmpty()) item { DevicesCard(me.devices, onRevoke = viewModel::revokeDevice) }
        item {
            AccountSettingsContent(me, onPlans, onOpenSupport, scanQr, onLogout, supportIsAgent, supportUnread, qrMessage)(this)
        }
        item { Spacer(Modifier.height(40.dp)) }
    }
}

/** Plays from [positionMs] for a subscriber; anyone else only raises the subscribe flag. */
internal fun playWithGuardResume(
    subscribed: Boolean,
    onPlay: (episodeId: Int, positionMs: Long) -> Unit,
    showSubscribeDialog: MutableState<Boolean>,
    episodeId: Int,
    positionMs: Long,
) {
    // For example, with subscribed false, a tap on episode 7 at 90000 ms plays nothing. It only
    // sets the flag, and that flag opens SubscriptionRequiredDialog in the screen content.
    if (subscribed) onPlay(episodeId, positionMs) else showSubscribeDialog.value = true
}

/** [n] in Arabic-Indic digits, e.g. 12 gives "١٢". */
internal fun arabic(n: Int): String =
    n.toString().map { if (it in '0'..'9') '٠' + (it - '0') else it }.joinToString("")

/** Avatar (tap to change it), name, email and the current plan (tap for the plans). */
@Composable
internal fun ProfileHero(
    me: MeResponse,
    avatarUrl: String?,
    uploadingAvatar: Boolean,
    onPlans: () -> Unit,
    onPickAvatar: () -> Unit,
) {
    // A just-uploaded picture shows before the profile has reloaded.
    val picture = avatarUrl ?: me.avatarUrl
    Column(Modifier.fillMaxWidth().padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // The letter is drawn first and the image on top of it, so the letter shows wherever no
        // picture draws. During an upload the tap is off and a spinner sits on top of both.
        Box(
            Modifier.size(88.dp).clip(CircleShape).background(Red500)
                .clickable(enabled = !uploadingAvatar, onClick = onPickAvatar),
            contentAlignment = Alignment.Center,
        ) {
            // A blank avatarLetter falls back to the first character of the name, so a name
            // starting with M shows M.
            Text(me.avatarLetter.ifBlank { me.name.take(1) }, color = White, fontSize = 34.sp, fontWeight = FontWeight.W900, fontFamily = Cairo)
            AppAsyncImage(picture, "الصورة الشخصية", Modifier.fillMaxSize())
            if (uploadingAvatar) CircularProgressIndicator(color = White, modifier = Modifier.size(28.dp), strokeWidth = 2.dp)
        }
        Spacer(Modifier.height(12.dp))
        Text(me.name, color = White, fontSize = 20.sp, fontWeight = FontWeight.W900, fontFamily = Cairo)
        Text(me.email, color = Ink100, fontSize = 12.sp, fontFamily = Cairo)
        Spacer(Modifier.height(10.dp))
        // Computed from the same fields as the screen's subscribed flag. A live plan shows the
        // crown and the label in gold; otherwise both use Ink100.
        val subscribed = isSubscribed(me.subscriptionTier, me.subscriptionExpiresAt)
        Row(
            Modifier.clip(RoundedCornerShape(100.dp)).background(Ink600).clickable(onClick = onPlans)
                .padding(horizontal = 12.dp, vertical = 5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon("crown", 14.dp, if (subscribed) Gold else Ink100, 2f)
            Spacer(Modifier.width(6.dp))
            Text(me.subscriptionLabel, color = if (subscribed) Gold else Ink100, fontSize = 11.sp, fontWeight = FontWeight.W700, fontFamily = Cairo)
        }
    }
}

/**
 * A bordered tile with a large value over a small label. Width and spacing come from the caller's
 * modifier, which is applied before the tile's own clip and padding.
 */
@Composable
internal fun Stat(value: String, label: String, modifier: Modifier = Modifier) {
    Column(
        modifier.clip(RoundedCornerShape(12.dp)).background(Ink600).border(1.dp, Ink400, RoundedCornerShape(12.dp))
            .padding(vertical = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(value, color = White, fontSize = 20.sp, fontWeight = FontWeight.W900, fontFamily = Cairo)
        Text(label, color = Ink100, fontSize = 11.sp, fontFamily = Cairo)
    }
}

/** One settings row; a null [onClick] leaves it inert and without the chevron. */
@Composable
internal fun SettingsRow(icon: String, title: String, subtitle: String, highlight: Boolean, onClick: (() -> Unit)?) {
    // Only a non-null onClick adds the clickable modifier, so an inert row shows no ripple and
    // takes no tap.
    Row(
        Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A highlighted row uses a faint red tile with a red icon and a red subtitle; other rows
        // use neutral tones.
        Box(
            Modifier.size(32.dp).clip(RoundedCornerShape(8.dp)).background(if (highlight) Red500.copy(alpha = 0.16f) else Ink500),
            contentAlignment = Alignment.Center,
        ) { AppIcon(icon, 16.dp, if (highlight) Red500 else Ink50, 1.8f) }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(title, color = White, fontSize = 13.sp, fontWeight = FontWeight.W700, fontFamily = Cairo)
            // An empty subtitle draws no second line, so the title alone sets the row's height.
            if (subtitle.isNotEmpty()) {
                Text(subtitle, color = if (highlight) Red500 else Ink200, fontSize = 11.sp, fontFamily = Cairo)
            }
        }
        if (onClick != null) AppIcon("chevron", 14.dp, Ink200, 2f)
    }
}

@Composable
internal fun Divider() {
    Box(Modifier.fillMaxWidth().height(1.dp).background(Ink400))
}

/** A continue-watching card for [item]: its thumbnail, title, episode and progress. */
@Composable
internal fun ContinueCard(item: ContinueWatchItemDto, onClick: () -> Unit) {
    // Maps the item onto the ContinueCard overload that takes raw values. The poster id is
    // synthetic_ plus the series id. Progress is clamped, so 1.4 shows as 1 and -0.2 as 0. The
    // card is 220dp wide, and the thumbnail is used before the poster.
    ContinueCard(
        "synthetic_${item.seriesId}", item.seriesTitle, item.episodeLabel, item.progress.coerceIn(0f, 1f),
        Modifier.width(220.dp).clickable(onClick = onClick), item.thumbnailUrl ?: item.posterUrl,
    )
}

/** Signed-in devices from me.php; every device but this one can be signed out from here. */
@Composable
private fun DevicesCard(devices: List<DeviceDto>, onRevoke: (Int) -> Unit) {
    // The outer padding comes before clip and background, so it acts as a margin around the card;
    // the final 16dp is inner padding.
    Column(
        Modifier.padding(start = 20.dp, end = 20.dp, bottom = 20.dp).fillMaxWidth()
            .clip(RoundedCornerShape(12.dp)).background(Ink600).border(1.dp, Ink400, RoundedCornerShape(12.dp))
            .padding(16.dp),
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("الأجهزة النشطة", color = White, fontSize = 13.sp, fontWeight = FontWeight.W800, fontFamily = Cairo)
            // The count is shown in Arabic-Indic digits, so 3 devices read ٣.
            Text(arabic(devices.size), color = Ink100, fontSize = 11.sp, fontFamily = Cairo)
        }
        Spacer(Modifier.height(12.dp))
        devices.forEach { device ->
            Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier.size(32.dp).clip(RoundedCornerShape(8.dp)).background(Ink500),
                    contentAlignment = Alignment.Center,
                ) { AppIcon(device.icon, 16.dp, Ink50, 1.8f) }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(device.name, color = White, fontSize = 12.sp, fontWeight = FontWeight.W700, fontFamily = Cairo)
                    // Location and time are joined with a dot, skipping whichever is null; when
                    // both are null the line is empty.
                    Text(listOfNotNull(device.location, device.time).joinToString(" · "), color = Ink200, fontSize = 10.sp, fontFamily = Cairo)
                }
                // The current device gets a pulsing green dot and no end-session action. Every
                // other device gets that action, which passes its id to onRevoke.
                if (device.current) {
                    PulseDot(size = 8.dp, color = Green)
                } else {
                    Text(
                        "إنهاء الجلسة", color = Red500, fontSize = 11.sp, fontWeight = FontWeight.W700, fontFamily = Cairo,
                        modifier = Modifier.clip(RoundedCornerShape(6.dp)).clickable { onRevoke(device.id) }
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                    )
                }
            }
        }
    }
}

/** Takes the code shown on the TV, or a scanned payload ending in code=...; blank input is ignored. */
@Composable
private fun PairCodeDialog(onApprove: (String) -> Unit, onDismiss: () -> Unit) {
    // Plain remember, so the typed code is cleared each time the dialog is closed and opened
    // again.
    var code by remember { mutableStateOf("") }
    DialogCard("اكتب الرمز الظاهر على الشاشة", null, null, onDismiss) {
        AppTextField(label = "الرمز", value = code, onValueChange = { code = it }, ltr = true)
        Spacer(Modifier.height(16.dp))
        // Confirm keeps only the text after code= (or the whole text when code= is absent),
        // trimmed. Both ...code= AB12 and AB12 send AB12. Blank input sends nothing and leaves the
        // dialog open.
        PrimaryButton("تأكيد", onClick = {
            code.substringAfter("code=").trim().takeIf { it.isNotEmpty() }?.let(onApprove)
        }, modifier = Modifier.fillMaxWidth())
    }
}
