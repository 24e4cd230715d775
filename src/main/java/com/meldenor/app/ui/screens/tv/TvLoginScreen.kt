/*
 * Draws the television sign-in screen and runs its device-pairing loop. A long-lived effect asks
 * the repository for a pairing code, shows it as a QR image and as text, and then polls about
 * every two seconds until a token arrives or the code runs out. When the code runs out, it starts
 * again with a fresh code. A device-limit error pauses the loop on a CompletableDeferred until the
 * user answers a dialog. An optional email and password form uses the same dialog and the same
 * onSignedIn callback.
 */
package com.meldenor.app.ui.screens.tv

import android.graphics.Bitmap
import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.data.repository.ApiException
import com.meldenor.app.data.repository.AuthRepository
import com.meldenor.app.ui.components.Logo
import com.meldenor.app.ui.screens.welcome.PosterMosaic
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink500
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.SpaceGrotesk
import com.meldenor.app.ui.theme.White
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * شاشة دخول التلفاز: الشعار + شرحٌ بالعربية + رمز QR يُمسَح بالجوال، ويُعاد إنشاؤه عند انتهاء مهلته.
 * الخلفية جدار بوسترات مع تدرّج داكن.
 */
@Composable
fun TvLoginScreen(onSignedIn: () -> Unit) {
  val repository = remember { AuthRepository() }
  // The id is remembered, so it stays the same across recompositions and the pairing effect keyed
  // on it starts only once.
  val deviceId = remember { ApiClient.sessionStore().getDeviceId() }

  // Code, payload, countdown and status are the only state that the pairing loop writes and the
  // layout reads.
  var code by remember { mutableStateOf<String?>(null) }
  var qrPayload by remember { mutableStateOf<String?>(null) }
  var secondsLeft by remember { mutableIntStateOf(0) }
  var status by remember { mutableStateOf("جارٍ تجهيز الرمز…") }
  // حوار تجاوز حدّ الأجهزة وقت المسح: (رسالة السيرفر، مُكمِّلة تُعلم الجواب بـtrue/false)
  var deviceLimit by remember { mutableStateOf<Pair<String, CompletableDeferred<Boolean>>?>(null) }

  // The dialog stays on screen while deviceLimit is non-null, and either button completes the
  // deferred that the polling loop is awaiting, which resumes it. Completing a deferred that is
  // already complete has no effect, so a second press does nothing.
  deviceLimit?.let { (message, result) ->
    TvDeviceLimitDialog(
      message = message,
      onContinue = { result.complete(true) },
      onDismiss = { result.complete(false) },
    )
  }

  // إتاحة الدخول بالبريد/كلمة السر كبديل للمسح
  var emailLogin by remember { mutableStateOf(false) }

  // حلقة: أنشئ رمزاً ثم استطلع مع العدّ التنازلي، وأعد الإنشاء عند انتهاء المهلة.
  LaunchedEffect(deviceId) {
    // The loop never ends on its own; it stops only on a successful sign-in or when the
    // composition leaves.
    while (true) {
      status = "جارٍ تجهيز الرمز…"
      // A failed request gives null here instead of throwing, so the screen shows a retry message
      // and tries again every five seconds.
      val started = repository.pairStart(deviceId, Build.MODEL ?: "شاشة").getOrNull()
      if (started == null) {
        status = "تعذّر الاتصال بالسيرفر — سنحاول بعد قليل."
        delay(5_000); continue
      }
      code = started.code; qrPayload = started.qrPayload; secondsLeft = started.expiresIn
      status = "امسح الرمز من تطبيق KOVI على جوالك"
      // The countdown goes down by two on each poll, so an odd expiresIn such as 5 gives 3, then
      // 1, then -1, and the loop ends without reaching exactly zero.
      while (secondsLeft > 0) {
        delay(2_000); secondsLeft -= 2
        val pollResult = repository.pairPoll(started.code, deviceId)
        val polled = pollResult.getOrNull()
        // After a token arrives, onSignedIn runs and the effect returns, so no further code is
        // requested.
        if (polled?.accessToken != null) { status = "تم تسجيل الدخول ✓"; onSignedIn(); return@LaunchedEffect }
        val err = pollResult.exceptionOrNull()
        when {
          // حدّ الأجهزة → حوار بالريموت ينتظر قرار المستخدم
          (err as? ApiException)?.code == "DEVICE_LIMIT_REACHED" -> {
            val decision = CompletableDeferred<Boolean>()
            // The server message is stored next to the deferred, and this makes the dialog appear
            // on the next recomposition.
            deviceLimit = (err?.message.orEmpty()) to decision
            // This suspends the pairing loop, with no polling and no countdown, until the user
            // picks an option in the dialog.
            val proceed = decision.await()
            deviceLimit = null
            if (proceed) {
              // The third argument repeats the poll with force set, which the dialog offers as
              // signing out the other devices.
              val forcedResult = repository.pairPoll(started.code, deviceId, true)
              val forced = forcedResult.getOrNull()
              if (forced?.accessToken != null) { status = "تم تسجيل الدخول ✓"; onSignedIn(); return@LaunchedEffect }
              status = forcedResult.exceptionOrNull()?.message ?: "تعذّر تسجيل الدخول — أعد المسح."
              // The failure message stays on screen for six seconds before the loop moves on to a
              // new code.
              delay(6_000)
            }
            // Zeroing the countdown hides the timer text, and the break leaves the inner loop so
            // the outer loop requests a fresh code, whether the user cancelled or the forced poll
            // failed.
            secondsLeft = 0
            break // إلغاء أو فشل → رمز جديد عبر الحلقة الخارجية
          }
          // Other errors are matched on words in the message; on a match the message stays up for
          // eight seconds and a new code follows. Any other error, or no token yet, just goes on
          // polling.
          err != null && err.message.orEmpty().let { m ->
            listOf("الأقصى", "الأجهزة", "اشتراك", "المشتركين").any { it in m }
          } -> { status = err.message.orEmpty(); secondsLeft = 0; delay(8_000); break } // رمز جديد
        }
      }
    }
  }

  Box(Modifier.fillMaxSize().background(Ink800)) {
    PosterMosaic(Modifier.fillMaxSize(), 9)
    // A horizontal gradient over the posters, most opaque at the start edge and lighter toward the
    // end, keeps the text readable.
    Box(
      Modifier.fillMaxSize().background(
        Brush.horizontalGradient(
          0.0f to Color(0xF20A0A0B),
          0.55f to Color(0xD90A0A0B),
          1.0f to Color(0x730A0A0B),
        ),
      ),
    )
    Row(
      Modifier.fillMaxSize().padding(horizontal = 56.dp, vertical = 30.dp),
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.spacedBy(48.dp),
    ) {
      // رمز QR + الرمز النصي تحته
      Column(Modifier.width(300.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // The bitmap is rebuilt only when the payload changes, so recompositions from the
        // countdown do not encode it again. It is 560 pixels square and scaled to fit the 270dp
        // white card, inside 18dp of padding.
        val bitmap = remember(qrPayload) { qrPayload?.let { qrBitmap(it, 560) } }
        Box(
          Modifier.size(270.dp).clip(RoundedCornerShape(24.dp)).background(White).padding(18.dp),
          contentAlignment = Alignment.Center,
        ) {
          // A null bitmap, either before the first code or after a failed encode, shows an
          // ellipsis instead.
          if (bitmap != null) {
            Image(bitmap.asImageBitmap(), "رمز تسجيل الدخول", Modifier.fillMaxSize())
          } else {
            Text("…", color = Ink800, fontSize = 34.sp, fontFamily = Cairo)
          }
        }
        Spacer(Modifier.height(16.dp))
        // Dashes hold the place until the first code comes back.
        Text(
          code ?: "--------", color = White, fontSize = 30.sp, fontWeight = FontWeight.W900,
          fontFamily = SpaceGrotesk, letterSpacing = 7.sp,
        )
        Spacer(Modifier.height(4.dp))
        Text("أو اكتب هذا الرمز في التطبيق", color = Ink400, fontSize = 13.sp, fontFamily = Cairo)
      }
      // شرح بالعربية + خطوات + الحالة
      Column(Modifier.width(430.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Logo(40.dp)
        Spacer(Modifier.height(20.dp))
        Text("سجّل الدخول من جوالك", color = White, fontSize = 34.sp, fontWeight = FontWeight.W900, fontFamily = Cairo)
        Spacer(Modifier.height(14.dp))
        Step(1, "افتح تطبيق KOVI على جوالك")
        Step(2, "من حسابي ← تسجيل الدخول بالـ QR")
        Step(3, "وجّه الكاميرا على الرمز المجاور")
        Spacer(Modifier.height(18.dp))
        Text(status, color = Ink100, fontSize = 17.sp, fontFamily = Cairo)
        if (secondsLeft > 0) {
          Spacer(Modifier.height(5.dp))
          // The countdown is shown as minutes and padded seconds, so 125 seconds appears as 2:05.
          Text(
            "ينتهي الرمز خلال ${secondsLeft / 60}:${(secondsLeft % 60).toString().padStart(2, '0')}",
            color = Ink400, fontSize = 14.sp, fontFamily = SpaceGrotesk,
          )
        }
        Spacer(Modifier.height(20.dp))
        // The button toggles the email form on and off, and its label changes to match.
        TvButton(
          if (emailLogin) "إخفاء الدخول بالبريد" else "أو سجّل الدخول بالبريد وكلمة السر",
          primary = false,
        ) { emailLogin = !emailLogin }
        if (emailLogin) {
          Spacer(Modifier.height(14.dp))
          // The email form keeps its own repository and device id but shares onSignedIn, so either
          // sign-in path leaves the screen the same way.
          TvEmailLogin(onSignedIn = onSignedIn)
        }
      }
    }
  }
}

/**
 * Draws one numbered instruction row, with the number in a small red circle in front of the text.
 */
@Composable
private fun Step(n: Int, text: String) {
  Row(Modifier.padding(vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
    Box(
      Modifier.size(30.dp).clip(RoundedCornerShape(100)).background(Red500),
      contentAlignment = Alignment.Center,
    ) { Text(n.toString(), color = White, fontSize = 15.sp, fontWeight = FontWeight.W800, fontFamily = SpaceGrotesk) }
    Spacer(Modifier.width(13.dp))
    Text(text, color = Ink100, fontSize = 17.sp, fontFamily = Cairo)
  }
}

/**
 * زر للتلفاز: خلفية حمراء للزر الأساسي، ويتغيّر لون الخلفية والحدّ عند التركيز.
 */
@Composable
private fun TvButton(text: String, primary: Boolean, enabled: Boolean = true, modifier: Modifier = Modifier, onClick: () -> Unit) {
  // The same interaction source goes to clickable, so its focus state drives the styling. Because
  // indication is null, the border and background are the only visible focus cue.
  val interaction = remember { MutableInteractionSource() }
  val focused by interaction.collectIsFocusedAsState()
  // A primary button stays red whether or not it has focus; only its border changes. A secondary
  // button also changes its background.
  Text(
    text,
    modifier
      .clip(RoundedCornerShape(10.dp))
      .background(if (primary) Red500 else if (focused) Ink500 else Ink600)
      .border(if (focused) 2.dp else 1.dp, if (focused) White else Ink400, RoundedCornerShape(10.dp))
      .clickable(interactionSource = interaction, indication = null, enabled = enabled, onClick = onClick)
      .padding(horizontal = 24.dp, vertical = 12.dp),
    color = White, fontSize = 16.sp, fontWeight = FontWeight.W800, fontFamily = Cairo,
  )
}

/**
 * نموذج دخول بالبريد/كلمة السر للتلفاز. كلمة السر تُعرض كنقاط.
 * عند حدّ الأجهزة يُظهر حواراً بالريموت ثم يعيد المحاولة مع فرض تسجيل خروج الأجهزة الأخرى.
 */
@Composable
private fun TvEmailLogin(onSignedIn: () -> Unit) {
  val repository = remember { AuthRepository() }
  val scope = rememberCoroutineScope()
  val deviceId = remember { ApiClient.sessionStore().getDeviceId() }
  var email by remember { mutableStateOf("") }
  var password by remember { mutableStateOf("") }
  var busy by remember { mutableStateOf(false) }
  var error by remember { mutableStateOf<String?>(null) }
  var deviceLimitMsg by remember { mutableStateOf<String?>(null) }

  // Each attempt clears any earlier error and sets busy, which disables the submit button. The
  // email is trimmed but the password is sent exactly as typed. The force flag is false for a
  // normal submit and true after the user confirms in the device-limit dialog.
  fun attempt(force: Boolean) {
    busy = true; error = null
    scope.launch {
      repository
        .login(email.trim(), password, deviceId, Build.MODEL, force)
        .onSuccess { busy = false; onSignedIn() }
        .onFailure { e ->
          busy = false
          // A device-limit failure opens the dialog and leaves the inline error empty. Any other
          // failure shows its message, or a default text when there is none.
          if ((e as? ApiException)?.code == "DEVICE_LIMIT_REACHED") deviceLimitMsg = e.message
          else error = e.message ?: "تعذّر تسجيل الدخول."
        }
    }
  }

  // Continue closes the dialog and retries with force set to true, while cancel only closes it.
  deviceLimitMsg?.let { msg ->
    TvDeviceLimitDialog(message = msg, onContinue = { deviceLimitMsg = null; attempt(true) }, onDismiss = { deviceLimitMsg = null })
  }

  Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    TvField(value = email, placeholder = "البريد الإلكتروني", onValueChange = { email = it })
    Spacer(Modifier.height(10.dp))
    TvField(value = password, placeholder = "كلمة السر", isPassword = true, onValueChange = { password = it })
    Spacer(Modifier.height(12.dp))
    // Disabling the button while busy stops a second request from starting before the first one
    // finishes.
    TvButton(if (busy) "جارٍ الدخول…" else "دخول", primary = true, enabled = !busy) { attempt(false) }
    error?.let { Spacer(Modifier.height(8.dp)); Text(it, color = Red500, fontSize = 13.sp, fontFamily = Cairo) }
  }
}

/**
 * حقل نصّي بالريموت: كرت داكن بحدّ رفيع ينتقل إلى أحمر عند التركيز، نص أبيض.
 * placeholder رمادي. كلمة السر تُخفى بنقاط وتُكتب بخط أحادي المسافة.
 */
@Composable
private fun TvField(value: String, placeholder: String, isPassword: Boolean = false, onValueChange: (String) -> Unit) {
  val interaction = remember { MutableInteractionSource() }
  val focused by interaction.collectIsFocusedAsState()
  Box(
    Modifier.fillMaxWidth()
      .clip(RoundedCornerShape(10.dp))
      .background(Ink600)
      .border(if (focused) 2.dp else 1.dp, if (focused) Red500 else Ink500, RoundedCornerShape(10.dp))
      .padding(horizontal = 16.dp, vertical = 14.dp),
  ) {
    // The placeholder is drawn in the same Box underneath the text field and is dropped as soon as
    // the value is not empty.
    if (value.isEmpty()) Text(placeholder, color = Ink400, fontSize = 16.sp, fontFamily = Cairo)
    // The field shares the interaction source, so the border turns red and thicker while it has
    // focus.
    BasicTextField(
      value = value,
      onValueChange = onValueChange,
      modifier = Modifier.fillMaxWidth(),
      singleLine = true,
      textStyle = TextStyle(
        color = White, fontSize = 16.sp,
        fontFamily = if (isPassword) FontFamily.Monospace else Cairo,
        textAlign = TextAlign.Start,
      ),
      visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
      cursorBrush = SolidColor(Red500),
      interactionSource = interaction,
    )
  }
}

/** يولّد صورة QR من النص عبر ZXing، أو null عند الفشل. */
private fun qrBitmap(content: String, size: Int): Bitmap? = runCatching {
  // The QR matrix is requested at the full bitmap size, so each matrix cell maps to one pixel. Any
  // exception, including a failed encode, is caught by runCatching and gives null.
  val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size)
  val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
  // A buffer one row wide is filled for each y and written with setPixels, so the whole image is
  // never held in a second full-size array. Set cells are opaque black and clear cells are opaque
  // white.
  val pixels = IntArray(size)
  for (y in 0 until size) {
    for (x in 0 until size) pixels[x] = if (matrix[x, y]) 0xFF000000.toInt() else 0xFFFFFFFF.toInt()
    bmp.setPixels(pixels, 0, size, 0, y, size, 1)
  }
  bmp
}.getOrNull()

/**
 * حوار تجاوز حدّ الأجهزة على التلفاز: يُظهر رسالة السيرفر ويُركّز تلقائياً على زر المتابعة.
 * «إلغاء» يستدعي onDismiss.
 */
@Composable
private fun TvDeviceLimitDialog(message: String, onContinue: () -> Unit, onDismiss: () -> Unit) {
  val continueFocus = remember { FocusRequester() }
  // Focus is requested once, after the dialog first composes, so the remote starts on the continue
  // button. Any exception from the request is ignored.
  LaunchedEffect(Unit) { runCatching { continueFocus.requestFocus() } }
  // Dismissing the dialog, for example with the back key, calls the same onDismiss as the cancel
  // button. In the pairing loop this completes the deferred with false.
  Dialog(onDismissRequest = onDismiss) {
    Column(
      Modifier.width(540.dp).clip(RoundedCornerShape(18.dp)).background(Ink600).padding(28.dp),
      verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
    ) {
      Text("حسابك مسجّل على أجهزة أخرى", color = White, fontSize = 22.sp, fontWeight = FontWeight.W900, fontFamily = Cairo)
      Spacer(Modifier.height(10.dp))
      Text(message, color = Ink100, fontSize = 16.sp, lineHeight = 26.sp, fontFamily = Cairo)
      Spacer(Modifier.height(22.dp))
      // «تسجيل الخروج منها والمتابعة هنا» أبرز وأولى؛ «إلغاء» ثانوي
      Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
      ) {
        // This button is the target of the initial focus request.
        TvButton("تسجيل الخروج منها والمتابعة هنا", primary = true, modifier = Modifier.focusRequester(continueFocus), onClick = onContinue)
        TvButton("إلغاء", primary = false, onClick = onDismiss)
      }
    }
  }
}
