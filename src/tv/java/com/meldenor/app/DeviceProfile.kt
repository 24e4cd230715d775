package com.meldenor.app

/**
 * Device layout profile.
 */
object DeviceProfile {
    /** Whether screens use the TV layout. */
    const val IS_TV: Boolean = true
}
