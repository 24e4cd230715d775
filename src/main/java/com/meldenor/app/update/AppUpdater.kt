package com.meldenor.app.update

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.FileProvider
import com.meldenor.app.debug.DebugLog
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.withContext
import kotlinx.coroutines.ensureActive
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads an update APK (streaming, size-capped, TLS-only, redirect-chain
 * re-enforced) and only opens it once its identity + version are verified
 * against the currently-installed app.
 */
object AppUpdater {

    private const val TAG = "AppUpdater"
    private const val MAX_APK_BYTES = 256L * 1024 * 1024

    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .callTimeout(15, TimeUnit.MINUTES)
        .followSslRedirects(false)
        .build()

    /**
     * Downloads [url] to the app's private cache, streaming with a hard size
     * cap, then verifies the resulting file before returning it. Throws on any
     * failure and deletes the partial file — callers should surface this, never
     * act on a partial or unverified result.
     */
    suspend fun download(context: Context, url: String, onProgress: (Float) -> Unit): File =
        withContext(Dispatchers.IO) {
            val dir = File(context.cacheDir, "update").apply { mkdirs() }
            val request = Request.Builder().url(url).build()
            if (!request.url.isHttps) throw IOException("رابط التحديث يجب أن يستخدم اتصالًا آمنًا.")
            val out = File.createTempFile("kovi-update-", ".apk", dir)
            try {
                client.newCall(request).execute().use { resp ->
                    if (!resp.isSuccessful || !resp.request.url.isHttps) {
                        throw IOException("تعذّر تحميل التحديث (${resp.code}).")
                    }
                    val body = resp.body ?: throw IOException("استجابة فارغة من الخادم.")
                    val total = body.contentLength()
                    // contentLength() is -1 when the size is unknown, so this only rejects an
                    // advertised oversize; the loop cap below still applies.
                    if (total > MAX_APK_BYTES) throw IOException("حجم ملف التحديث غير مقبول.")
                    var written = 0L
                    body.byteStream().use { input ->
                        out.outputStream().use { fos ->
                            val buf = ByteArray(64 * 1024)
                            while (true) {
                                // Cancellation is checked once per 64 KiB chunk, so a cancelled
                                // job stops between reads.
                                currentCoroutineContext().ensureActive()
                                val n = input.read(buf)
                                if (n == -1) break
                                written += n
                                // Checked before writing, so the file on disk never grows past
                                // MAX_APK_BYTES.
                                if (written > MAX_APK_BYTES) throw IOException("حجم ملف التحديث غير مقبول.")
                                fos.write(buf, 0, n)
                                // Progress is reported only for a known length, e.g. 32 MiB
                                // written of 128 MiB gives 0.25.
                                if (total > 0) onProgress((written.toFloat() / total).coerceIn(0f, 1f))
                            }
                        }
                    }
                    // With an unknown length (-1), only an empty body is caught here; a known
                    // length must match exactly.
                    if (written == 0L || (total >= 0 && written != total)) {
                        throw IOException("تحميل التحديث غير مكتمل. حاول مجددًا.")
                    }
                }
                verify(context, out)
                // The final 1.0 is reported only after verification passes.
                onProgress(1f)
                DebugLog.i(TAG, "verified update: ${out.length()} bytes")
                out
            }
            catch (t: Throwable) {
                out.delete()
                throw t
            }
        }

    /**
     * Verifies [apk] against the currently-installed build (package, version
     * code and signers) via [ApkPolicy]. Throws if the policy rejects it.
     */
    @Suppress("DEPRECATION")
    private fun verify(context: Context, apk: File) {
        val flags = if (Build.VERSION.SDK_INT >= 28) {
            PackageManager.GET_SIGNING_CERTIFICATES
        } else {
            PackageManager.GET_SIGNATURES
        }
        val pm = context.packageManager
        val installed = pm.getPackageInfo(context.packageName, flags)
        val candidate = pm.getPackageArchiveInfo(apk.absolutePath, flags)
            ?: throw IOException("ملف التحديث غير صالح.")

        // Current signers: APK contents signers on API 28+, legacy signatures below.
        fun signers(pkg: PackageInfo): Set<String> =
            if (Build.VERSION.SDK_INT >= 28) {
                pkg.signingInfo?.apkContentsSigners
                    ?.map { it.toCharsString() }?.toSet() ?: emptySet()
            } else {
                @Suppress("DEPRECATION")
                pkg.signatures?.map { it.toCharsString() }?.toSet() ?: emptySet()
            }

        fun versionCode(pkg: PackageInfo): Long =
            if (Build.VERSION.SDK_INT >= 28) pkg.longVersionCode else pkg.versionCode.toLong()

        // Full signing-certificate history of the candidate (key rotation aware).
        val candidateHistory = if (Build.VERSION.SDK_INT >= 28) {
            candidate.signingInfo?.signingCertificateHistory
                ?.map { it.toCharsString() }?.toSet() ?: emptySet()
        } else {
            signers(candidate)
        }

        val ok = ApkPolicy.accepts(
            context.packageName,
            candidate.packageName,
            versionCode(installed),
            versionCode(candidate),
            signers(installed),
            signers(candidate),
            candidateHistory,
        )
        if (!ok) throw IOException("تعذّر التحقق من هوية التحديث أو رقم إصداره.")
    }

    /** Re-verifies then hands the APK to the system installer via FileProvider. */
    fun install(context: Context, apk: File) {
        // The file is checked again because it may have changed between download and install.
        verify(context, apk)
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", apk)
        val view = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // NEW_TASK allows starting from a non-Activity context; the read grant lets the
            // installer open the content URI.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(view)
    }
}
