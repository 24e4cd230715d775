package com.meldenor.app.update

/**
 * Whether a downloaded APK may replace the installed app: the same package, a higher version code,
 * and the same signers, or signers whose rotation history holds every installed signer.
 */
object ApkPolicy {
    fun accepts(
        installedPackage: String,
        candidatePackage: String?,
        installedVersion: Long,
        candidateVersion: Long,
        installedSigners: Set<String>,
        candidateSigners: Set<String>,
        candidateHistory: Set<String>,
    ): Boolean {
        if (candidatePackage != installedPackage || candidateVersion <= installedVersion) return false
        // With no signers on either side there is nothing to match, so the update is refused.
        if (installedSigners.isEmpty() || candidateSigners.isEmpty()) return false
        return candidateSigners == installedSigners || candidateHistory.containsAll(installedSigners)
    }
}
