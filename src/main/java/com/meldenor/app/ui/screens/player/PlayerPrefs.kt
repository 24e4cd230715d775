package com.meldenor.app.ui.screens.player

/** تفضيلات المشهد الدائمة (يحفظها DataStore محلياً). */
data class PlayerPrefs(
    val aspectMode: Int = 0,
    val subtitleSize: Float = 0.055f,
    val subtitleColorIndex: Int = 0,
    val subtitleBgIndex: Int = 0,
    val subtitleEdgeIndex: Int = 0,
    val subtitlePosition: Float = 0.04f
)
