package com.meldenor.app.ads

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import java.net.NetworkInterface
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Detects whether a VPN tunnel is active so the app can block itself when the
 * VPN policy is enabled. Detection is layered (capability → tunnel interfaces →
 * system proxy).
 */
object VpnGuard {

    private val _active = MutableStateFlow(false)
    val active: StateFlow<Boolean> = _active.asStateFlow()

    // True only when the policy enabled the block AND the user is currently on VPN.
    private val _blocking = MutableStateFlow(false)
    val blocking: StateFlow<Boolean> = _blocking.asStateFlow()

    /**
     * Written by setPolicy and read from network callbacks, which may run on another thread.
     */
    @Volatile
    private var policyBlock = false
    var message: String = "يبدو أنك تستخدم VPN. أغلقه ثم أعد المحاولة."
        private set

    private var appContext: Context? = null
    private var registered = false

    private val TUNNELS = listOf("tun", "tap", "ppp", "utun", "ipsec", "wg", "nordlynx")

    fun init(context: Context) {
        appContext = context.applicationContext
        recheck()
        // recheck still runs on every init, but the callback is registered only once per process.
        if (registered) return
        registered = true
        runCatching {
            // If the service is unavailable, init returns with registered already true, so later
            // calls never retry registration.
            val cm = context.getSystemService(ConnectivityManager::class.java) ?: return
            cm.registerNetworkCallback(
                NetworkRequest.Builder().removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN).build(),
                object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) { recheck() }
                    override fun onLost(network: Network) { recheck() }
                    override fun onCapabilitiesChanged(
                        network: Network, caps: NetworkCapabilities
                    ) { recheck() }
                }
            )
        }
    }

    /** Apply the server policy. */
    fun setPolicy(block: Boolean, msg: String) {
        policyBlock = block
        // A blank message keeps the previous one.
        if (msg.isNotBlank()) message = msg
        publish()
    }

    fun recheck() {
        _active.value = detect()
        publish()
    }

    private fun publish() {
        _blocking.value = policyBlock && _active.value
    }

    private fun detect(): Boolean = viaCapabilities() || viaInterfaces() || viaProxy()

    /** Android marks VPN networks with TRANSPORT_VPN and without the NOT_VPN capability. */
    private fun viaCapabilities(): Boolean {
        val ctx = appContext ?: return false
        val cm = ctx.getSystemService(ConnectivityManager::class.java) ?: return false
        return runCatching {
            val ac = cm.activeNetwork
            val caps = ac?.let { cm.getNetworkCapabilities(it) }
            // A missing NOT_VPN capability alone counts as VPN. With no active network or no
            // capabilities, this part is false.
            val direct = caps != null &&
                (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                        || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN))
            // The VPN may not be the active network, so any network with TRANSPORT_VPN also
            // counts.
            direct || cm.allNetworks.any {
                cm.getNetworkCapabilities(it)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
            }
        }.getOrDefault(false)
    }

    /** Fallback: an up NetworkInterface whose name matches a known tunnel prefix. */
    private fun viaInterfaces(): Boolean = runCatching {
        // A null enumeration is treated as empty. Prefix matching catches numbered names such as
        // "tun0" or "wg0".
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty().any { ni ->
            ni.isUp && TUNNELS.any { ni.name.startsWith(it, ignoreCase = true) }
        }
    }.getOrDefault(false)

    /** Weakest signal: a proxy host/port is set. */
    private fun viaProxy(): Boolean = runCatching {
        val host = System.getProperty("http.proxyHost").orEmpty()
        val port = System.getProperty("http.proxyPort").orEmpty()
        // Both host and port must be set. A host alone is not enough.
        host.isNotBlank() && port.isNotBlank()
    }.getOrDefault(false)
}
