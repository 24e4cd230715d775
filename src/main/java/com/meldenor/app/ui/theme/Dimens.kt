package com.meldenor.app.ui.theme

import androidx.compose.ui.unit.dp

/**
 * اندازه‌ها و فاصله‌ها.
 * اختلاف‌های موبایل ↔ تلویزیون اینجا به‌صورت مقدارِ مشروط مدیریت می‌شود.
 */
object Dimens {

    /**
     * Always false, so every value below takes its mobile branch, for example PageHorizontal =
     * 16dp. The flag is private and read once, when Dimens is first initialised.
     */
    private val tv = false

    // فاصله‌های صفحه و محتوا
    val PageHorizontal = if (tv) 48.dp else 16.dp
    val ContentHorizontal = if (tv) 56.dp else 24.dp

    // ارتفاع اجزای ثابت
    val PrimaryButtonHeight = if (tv) 60.dp else 52.dp
    val InputHeight = if (tv) 58.dp else 50.dp

    // ابعاد پوسترها
    val PosterStdW = if (tv) 150.dp else 120.dp
    val PosterStdH = if (tv) 214.dp else 170.dp
    val PosterTopW = if (tv) 140.dp else 110.dp
    val PosterTopH = if (tv) 204.dp else 160.dp
    val PosterContinueW = if (tv) 280.dp else 220.dp
    val PosterContinueH = if (tv) 158.dp else 124.dp

    val HeroHomeHeight = if (tv) 330.dp else 560.dp
    val HeroDetailHeight = if (tv) 300.dp else 380.dp

    // ارتفاع‌های ناوبری
    val BottomNavHeight = if (tv) 72.dp else 60.dp
    /**
     * This is the only size that drops to zero on TV, so anything spaced by it gets no top offset
     * there.
     */
    val StatusBarHeight = if (tv) 0.dp else 44.dp
    val TopBarHeight = if (tv) 64.dp else 56.dp

    val CardPadding = if (tv) 22.dp else 16.dp
    val SectionGap = if (tv) 32.dp else 28.dp
    val LargeSectionGap = if (tv) 44.dp else 40.dp
}
