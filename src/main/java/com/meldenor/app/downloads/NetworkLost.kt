package com.meldenor.app.downloads

import java.io.IOException

// Signals that the network connection was lost.
internal class NetworkLost : IOException("network lost")
