// Stand-in for the Android host's start-up of this app: the platform installs every content provider
// the manifest declares (androidx.startup's initialisers, Firebase's init provider) before
// Application.onCreate. Robolectric, the host here, does not, so this subclass does it first, after
// registering the device's decoders (HostedDecoders).
package com.meldenor.stubs.host

import android.content.ContentProvider
import android.content.pm.PackageManager
import com.meldenor.app.TopCinemaApp

class HostedApp : TopCinemaApp() {
    override fun onCreate() {
        HostedDecoders.install()
        val providers = packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
        providers.sortedByDescending { it.initOrder }.forEach { info ->
            val provider = Class.forName(info.name).getDeclaredConstructor().newInstance() as ContentProvider
            provider.attachInfo(this, info)
        }
        super.onCreate()
    }
}
