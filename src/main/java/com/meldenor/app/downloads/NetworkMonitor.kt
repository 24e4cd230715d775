package com.meldenor.app.downloads

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.meldenor.app.debug.DebugLog
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Process-wide network online/offline tracker.
 *
 * A single ConnectivityManager.NetworkCallback feeds a StateFlow so
 * coroutines can collect it.
 *
 * "Online" means the network has both the INTERNET and the VALIDATED
 * capability.
 */
object NetworkMonitor {
    private const val TAG = "NetworkMonitor"

    /**
     * Starts as online, so collectors that read before init() see true rather than false.
     */
    private val _isOnline = MutableStateFlow(true)
    val isOnline: StateFlow<Boolean> = _isOnline.asStateFlow()

    /** Makes [init] idempotent: later calls return immediately. */
    private val initialized = AtomicBoolean(false)

    fun init(context: Context) {
        // Only the first caller gets past this, so the callback is registered once per process and
        // is never unregistered.
        if (!initialized.compareAndSet(false, true)) return
        // Uses the application context so the process-wide callback does not keep an Activity
        // alive.
        val cm = context.applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Seed initial state from the active network's capabilities.
        val active = cm.activeNetwork
        // No active network, or no capabilities for it, counts as offline.
        val initialCaps = active?.let { cm.getNetworkCapabilities(it) }
        val initialOnline = initialCaps != null &&
            initialCaps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            initialCaps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        _isOnline.value = initialOnline
        DebugLog.i(TAG, "init — startOnline=$initialOnline")

        // Requires only INTERNET, so onAvailable may set true before validation;
        // onCapabilitiesChanged then applies the VALIDATED rule.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        cm.registerNetworkCallback(request, object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                DebugLog.i(TAG, "onAvailable $network")
                _isOnline.value = true
            }
            override fun onLost(network: Network) {
                DebugLog.w(TAG, "onLost $network")
                // After a switch (Wi-Fi to mobile data, say) the old network is lost once the new
                // one is up, so the state follows the network that is still active.
                val caps = cm.activeNetwork?.takeIf { it != network }?.let { cm.getNetworkCapabilities(it) }
                _isOnline.value = caps != null &&
                    caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            }
            override fun onCapabilitiesChanged(
                network: Network,
                caps: NetworkCapabilities
            ) {
                val nowOnline =
                    caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                // StateFlow already drops equal values; this check only keeps the log down to real
                // transitions.
                if (_isOnline.value != nowOnline) {
                    DebugLog.i(TAG, "capabilities changed — online=$nowOnline")
                    _isOnline.value = nowOnline
                }
            }
            override fun onUnavailable() {
                DebugLog.w(TAG, "onUnavailable")
                _isOnline.value = false
            }
        })
    }
}
