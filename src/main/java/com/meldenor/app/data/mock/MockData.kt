/*
 * Holds a fixed catalogue of sample titles, artwork and account data as read-only lists and maps
 * inside one singleton object. Nearly every entry refers to a title by a string id, and those ids
 * are keys of the posters map. poster() resolves an id to its artwork and falls back to one
 * default entry for ids it does not know. Nothing is loaded or changed at run time. Every value is
 * built once, when the object is first accessed, and is only read afterwards, so callers need not
 * follow any call order.
 */
package com.meldenor.app.data.mock

import com.meldenor.app.data.models.CastMember
import com.meldenor.app.data.models.ContentRow
import com.meldenor.app.data.models.Device
import com.meldenor.app.data.models.DownloadItem
import com.meldenor.app.data.models.Episode
import com.meldenor.app.data.models.Hero
import com.meldenor.app.data.models.HistoryGroup
import com.meldenor.app.data.models.HistoryItem
import com.meldenor.app.data.models.NotificationItem
import com.meldenor.app.data.models.Plan
import com.meldenor.app.data.models.PlanFeature
import com.meldenor.app.data.models.PosterRef
import com.meldenor.app.data.models.Profile
import com.meldenor.app.data.models.Review
import com.meldenor.app.data.models.RowItem
import com.meldenor.app.data.models.SettingsGroup
import com.meldenor.app.data.models.SettingsItem
import com.meldenor.app.data.models.WatchlistItem

/**
 * Kotlin creates this object on first access and runs its property initialisers in the order
 * written, top to bottom. The fallback in poster() calls getValue with "gyeongseong", and getValue
 * throws NoSuchElementException when a key is absent, so that entry must stay in posters for an
 * unknown id to resolve. The ids repeated across rows, watchlist, history, downloads and
 * notifications are matched to poster keys only by hand. For example, RowItem("signal", "إشارة",
 * "signal") repeats the same key in its first and third arguments. An id missing from posters
 * quietly resolves through poster() to the gyeongseong entry.
 */
object MockData {

    // ── Poster gradients ───────────────────────────────────────────────────────
    // Each entry maps a content id to its poster title lines and gradient colours.
    val posters = mapOf(
        "squidGame"     to PosterRef("squidGame",     "SQUID",          "GAME",        listOf(0xFFE50914, 0xFF8B0006, 0xFF000000)),
        "glory"         to PosterRef("glory",         "THE",            "GLORY",       listOf(0xFF6A1B2A, 0xFF2A0A10, 0xFF000000)),
        "gyeongseong"   to PosterRef("gyeongseong",   "경성",            "크리처",       listOf(0xFF3A2818, 0xFF1A1008, 0xFF000000)),
        "kingdom"       to PosterRef("kingdom",       "KING",           "DOM",         listOf(0xFF8B0006, 0xFF2A0A10, 0xFF000000)),
        "moving"        to PosterRef("moving",        "MOV",            "ING",         listOf(0xFF1A3A5A, 0xFF0A1A2A, 0xFF000000)),
        "allOfUsDead"   to PosterRef("allOfUsDead",   "지금 우리",       "학교는",      listOf(0xFF4A1A0A, 0xFF2A0A04, 0xFF000000)),
        "itaewon"       to PosterRef("itaewon",       "ITAE",           "WON",         listOf(0xFFD4A574, 0xFF6A3A1A, 0xFF1A0A00)),
        "myLiberation"  to PosterRef("myLiberation",  "MY",             "LIBERATION",  listOf(0xFF2A4A3A, 0xFF0A1A14, 0xFF000000)),
        "extraordinary" to PosterRef("extraordinary", "EXTRA",          "ORDINARY",    listOf(0xFF5A8AB8, 0xFF2A4A6A, 0xFF0A1A2A)),
        "twenty5"       to PosterRef("twenty5",       "25",             "21",          listOf(0xFFD4606A, 0xFF6A2028, 0xFF1A0A10)),
        "devilJudge"    to PosterRef("devilJudge",    "DEVIL",          "JUDGE",       listOf(0xFF6A0A1A, 0xFF2A0408, 0xFF000000)),
        "vincenzo"      to PosterRef("vincenzo",      "VIN",            "CENZO",       listOf(0xFF1A1A1A, 0xFF0A0A0A, 0xFF000000)),
        "startup"       to PosterRef("startup",       "START",          "UP",          listOf(0xFFBA7A5A, 0xFF5A2A1A, 0xFF1A0A04)),
        "crashLanding"  to PosterRef("crashLanding",  "CRASH",          "LANDING",     listOf(0xFF3A5A7A, 0xFF1A2A3A, 0xFF000000)),
        "trueBeauty"    to PosterRef("trueBeauty",    "TRUE",           "BEAUTY",      listOf(0xFFE8A4B4, 0xFF8A3A4A, 0xFF2A0A14)),
        "doctorStranger" to PosterRef("doctorStranger","DOCTOR",        "S",           listOf(0xFFFFFFFF, 0xFFA0A0A0, 0xFF1A1A1A)),
        "reply1988"     to PosterRef("reply1988",     "REPLY",          "1988",        listOf(0xFFD4A050, 0xFF8A6020, 0xFF2A1A04)),
        "signal"        to PosterRef("signal",        "SIG",            "NAL",         listOf(0xFF2A6A8A, 0xFF0A2A4A, 0xFF000000)),
        "misaeng"       to PosterRef("misaeng",       "MISA",           "ENG",         listOf(0xFF6A6A7A, 0xFF2A2A3A, 0xFF000000)),
        "sky"           to PosterRef("sky",           "SKY",            "CASTLE",      listOf(0xFF1A2A4A, 0xFF0A1424, 0xFF000000))
    )

    // Unknown ids fall back to the "gyeongseong" poster.
    fun poster(id: String): PosterRef = posters[id] ?: posters.getValue("gyeongseong")

    // ── Hero content ───────────────────────────────────────────────────────────
    val hero = Hero(
        id              = "gyeongseong",
        titleAr         = "مخلوق جيونغسونغ",
        titleEn         = "Gyeongseong Creature",
        titleKo         = "경성크리처",
        tagline         = "في قلب الظلام، تولد الحقيقة",
        year            = 2026,
        seasons         = 3,
        rating          = 9.1,
        match           = 98,
        genre           = listOf("إثارة", "تاريخي", "رعب"),
        genreEn         = listOf("Thriller", "Historical", "Horror"),
        desc            = "في ربيع ١٩٤٥، بينما تقترب الحرب من نهايتها، يواجه صاحب بيت الرهون " +
                          "تاي-سانغ وكاشفة الأثر الغامضة تشاي-أوك مخلوقاً وُلد من الطمع البشري " +
                          "داخل مستشفى أونغسيونغ.",
        cast            = listOf(
            CastMember("بارك سيو-جون", "جانغ تاي-سانغ", "Park Seo-joon"),
            CastMember("هان سو-هي",   "يون تشاي-أوك",   "Han So-hee"),
            CastMember("سو هيون-جين", "المحقق",          "Soo Hyun-jin"),
            CastMember("كيم هاي-سوك", "مدام ناوول",      "Kim Hae-sook")
        ),
        episodesCount   = 10,
        duration        = "55 دقيقة"
    )

    // ── Content rows ───────────────────────────────────────────────────────────

    val rows = listOf(

        ContentRow(
            title       = "يتصدر في كوريا اليوم",
            titleEn     = "Top 10 in Korea Today",
            featured    = true,
            items       = listOf(
                RowItem("squidGame",   "لعبة الحبار ٣",      "squidGame",   rank = 1,  badge = "موسم جديد"),
                RowItem("gyeongseong", "مخلوق جيونغسونغ",    "gyeongseong", rank = 2,  badge = "حصري"),
                RowItem("glory",       "المجد",               "glory",       rank = 3),
                RowItem("moving",      "موفينغ",             "moving",      rank = 4,  badge = "جديد"),
                RowItem("kingdom",     "المملكة",            "kingdom",     rank = 5),
                RowItem("devilJudge",  "القاضي الشيطان",     "devilJudge",  rank = 6),
                RowItem("allOfUsDead", "جميعنا أموات",        "allOfUsDead", rank = 7),
                RowItem("vincenzo",    "فينتشنزو",           "vincenzo",    rank = 8),
                RowItem("signal",      "إشارة",              "signal",      rank = 9),
                RowItem("itaewon",     "طبقة إيتايوون",      "itaewon",     rank = 10)
            )
        ),

        ContentRow(
            title    = "تابع المشاهدة",
            titleEn  = "Continue Watching",
            continueWatching = true,
            items    = listOf(
                RowItem("glory",    "المجد",             "glory",    badge = "ح٦ · م٢",   timeRemaining = "٢٧ د متبقية", progress = 0.67f),
                RowItem("vincenzo", "فينتشنزو",          "vincenzo", badge = "ح١٢",       timeRemaining = "٤١ د متبقية", progress = 0.34f),
                RowItem("moving",   "موفينغ",            "moving",   badge = "ح٣",        timeRemaining = "١٢ د متبقية", progress = 0.82f),
                RowItem("signal",   "إشارة",             "signal",   badge = "ح٨",        timeRemaining = "٥٥ د متبقية", progress = 0.15f)
            )
        ),

        ContentRow(
            title   = "رومانسية كورية",
            titleEn = "K-Romance",
            items   = listOf(
                RowItem("crashLanding", "الهبوط على الحب",    "crashLanding"),
                RowItem("startup",      "بداية مشروع",       "startup"),
                RowItem("twenty5",      "عشرون وخمسة واحد",  "twenty5"),
                RowItem("myLiberation", "يوميات التحرر",     "myLiberation"),
                RowItem("trueBeauty",   "الجمال الحقيقي",    "trueBeauty"),
                RowItem("itaewon",      "طبقة إيتايوون",      "itaewon")
            )
        ),

        ContentRow(
            title   = "إثارة وجريمة",
            titleEn = "Thrillers & Crime",
            items   = listOf(
                RowItem("vincenzo",   "فينتشنزو",          "vincenzo"),
                RowItem("signal",     "إشارة",             "signal"),
                RowItem("devilJudge", "القاضي الشيطان",    "devilJudge"),
                RowItem("glory",      "المجد",             "glory"),
                RowItem("kingdom",    "المملكة",           "kingdom"),
                RowItem("squidGame",  "لعبة الحبار",       "squidGame")
            )
        ),

        ContentRow(
            title   = "حاز على جوائز",
            titleEn = "Award Winners",
            items   = listOf(
                RowItem("misaeng",      "مسائنغ",          "misaeng"),
                RowItem("reply1988",    "ردّ ١٩٨٨",         "reply1988"),
                RowItem("sky",          "قلعة سكاي",        "sky"),
                RowItem("myLiberation", "يوميات التحرر",    "myLiberation"),
                RowItem("itaewon",      "إيتايوون",         "itaewon")
            )
        )
    )

    // ── Categories ─────────────────────────────────────────────────────────────

    val categories = listOf("مُقترح لك", "مسلسلات", "أفلام", "كورية", "يابانية", "صينية", "أنمي")

    // ── Episodes and reviews ───────────────────────────────────────────────────

    val episodes = listOf(
        Episode(1, "ضوء الخريف الأخير",       "The Last Autumn Light",      "58 د", "٢٠٢٦/٠٣/١٥", "يستلم تاي-سانغ طلباً غريباً من سيدة يابانية تبحث عن ابنتها المفقودة في مستشفى أونغسيونغ.", true),
        Episode(2, "ما يحيا في الظلّ",         "What Lives in the Shadow",    "62 د", "٢٠٢٦/٠٣/١٥", "تصل تشاي-أوك إلى جيونغسونغ بحثاً عن والدتها، ويلتقي مصيرها مع تاي-سانغ للمرة الأولى.", true),
        Episode(3, "وراء الباب الحديدي",       "Behind the Iron Door",        "55 د", "٢٠٢٦/٠٣/٢٢", "يكتشفان الحقيقة المرعبة عما يحدث في الطابق السفلي للمستشفى.", true,  active = true, progress = 0.42f),
        Episode(4, "الصراخ في الصمت",           "Screaming in Silence",        "60 د", "٢٠٢٦/٠٣/٢٢", "محاولة هروب من داخل المختبر السرّي تكشف عن أهوال لم تُذكر."),
        Episode(5, "ظل الأم",                   "The Mother's Shadow",         "57 د", "٢٠٢٦/٠٣/٢٩", "تواجه تشاي-أوك حقيقة والدتها ويتحول الطمع إلى وحش."),
        Episode(6, "نار على الجسر",             "Fire on the Bridge",          "65 د", "٢٠٢٦/٠٣/٢٩", "معركة حاسمة على جسر مانجو تغير مصير جيونغسونغ.")
    )

    /**
     * Sample reviews, listed in the same order as their relative times, newest first. The second
     * argument is the first character of the reviewer's display name, for example "س" for the
     * first name and "K" for "Kim T.", so it has to be updated by hand when a name changes. It is
     * not derived anywhere here. The score is a plain Int (10, 9, 10), and likes is a plain count.
     * The time strings such
     * as "قبل ٣ أيام" are fixed text, so they stay the same no matter when the list is read.
     */
    val reviews = listOf(
        Review("سارة م.",    "س", 10, "قبل ٣ أيام",    "تحفة فنية بصرية. بارك سيو-جون يقدم أداءه الأفضل على الإطلاق. لم أستطع النوم بعد الحلقة الثالثة.", likes = 142),
        Review("Kim T.",     "K",  9, "قبل أسبوع",    "الإخراج والصورة يضعان المسلسل في مصاف الأعمال السينمائية الكبيرة. القصة تمزج التاريخ بالرعب بطريقة ذكية.", likes = 89),
        Review("عبدالله ر.", "ع", 10, "قبل أسبوعين", "أفضل مسلسل شاهدته هذا العام. الموسيقى التصويرية وحدها تستحق جائزة.", likes = 203)
    )

    // ── PROFILES ──────────────────────────────────────────────────────────────

    val profiles = listOf(
        Profile("أحمد", "أ", 0xFFE50914, kid = false),
        Profile("ليلى", "ل", 0xFFF5C518, kid = false),
        Profile("يوسف", "ي", 0xFF4A90E2, kid = true),
        Profile("سارة", "س", 0xFF7B61FF, kid = false)
    )

    // ── Plans ──────────────────────────────────────────────────────────────────

    val plans = mapOf(
        "basic" to Plan(
            key     = "basic",
            name    = "أساسية",
            nameEn  = "BASIC",
            tagline = "ابدأ رحلتك",
            monthly = 19,
            yearly  = 190,
            yearlyMonthly = 16,
            features  = listOf(
                PlanFeature(true,  "جودة HD (720p)"),
                PlanFeature(true,  "مشاهدة على جهاز واحد"),
                PlanFeature(true,  "ترجمة عربية وإنجليزية"),
                PlanFeature(true,  "كتالوج كامل"),
                PlanFeature(false, "تنزيل للمشاهدة لاحقاً"),
                PlanFeature(false, "جودة 4K Ultra HD + HDR"),
                PlanFeature(false, "ملفات شخصية متعددة"),
                PlanFeature(false, "Dolby Atmos")
            )
        ),
        "premium" to Plan(
            key     = "premium",
            name    = "بريميوم",
            nameEn  = "PREMIUM",
            tagline = "كل شيء، بلا حدود",
            monthly = 44,
            yearly  = 440,
            yearlyMonthly = 36,
            popular = true,
            features  = listOf(
                PlanFeature(true, "جودة 4K Ultra HD + HDR"),
                PlanFeature(true, "٤ شاشات في نفس الوقت"),
                PlanFeature(true, "٤ ملفات شخصية + ملف أطفال"),
                PlanFeature(true, "تنزيل على ٦ أجهزة"),
                PlanFeature(true, "Dolby Atmos + Vision"),
                PlanFeature(true, "وصول مبكر لحلقات حصرية"),
                PlanFeature(true, "ترجمة بـ ٧ لغات"),
                PlanFeature(true, "بلا إعلانات، نهائياً")
            )
        )
    )

    // ── PAYMENT methods ────────────────────────────────────────────────────────
    val paymentMethods = listOf("Apple Pay", "Mada", "STC Pay", "Tamara")

    // ── Watchlist and history ──────────────────────────────────────────────────

    val watchlist = listOf(
        WatchlistItem("squidGame",  "لعبة الحبار ٣",      "مسلسل · ٨ حلقات"),
        WatchlistItem("moving",     "موفينغ",             "مسلسل · ٢٠ حلقة"),
        WatchlistItem("devilJudge", "القاضي الشيطان",     "مسلسل · ١٦ حلقة"),
        WatchlistItem("crashLanding","الهبوط على الحب",   "مسلسل · ١٦ حلقة"),
        WatchlistItem("itaewon",    "طبقة إيتايوون",      "مسلسل · ١٦ حلقة")
    )

    /**
     * Holds three groups, newest first, and the items within each group also run newest first. As
     * a result, one title can appear more than once, one entry per episode, as with the two
     * vincenzo and two signal entries. A progress of 1.0f marks an episode watched to the end. The
     * partial values repeat literals found elsewhere in this object: 0.42f matches the active
     * third episode in episodes, and 0.82f matches moving in the Continue Watching row. Editing
     * one of these values does not update the other. Group labels and times are fixed text, so
     * they stay the same no matter when the list is read.
     */
    val history = listOf(
        HistoryGroup("اليوم", listOf(
            HistoryItem("gyeongseong", "مخلوق جيونغسونغ", "ح٣ · م٢", "قبل ٢ساعة",  progress = 0.42f),
            HistoryItem("glory",       "المجد",             "ح٦",      "قبل ٥ساعات", progress = 1.0f)
        )),
        HistoryGroup("أمس", listOf(
            HistoryItem("vincenzo", "فينتشنزو", "ح١١",  "١١:٤٢م", progress = 1.0f),
            HistoryItem("vincenzo", "فينتشنزو", "ح١٠",  "١٠:١٨م", progress = 1.0f),
            HistoryItem("moving",   "موفينغ",   "ح٣",   "٨:٣٠م",  progress = 0.82f)
        )),
        HistoryGroup("هذا الأسبوع", listOf(
            HistoryItem("signal", "إشارة", "ح٧", "السبت", progress = 1.0f),
            HistoryItem("signal", "إشارة", "ح٦", "الجمعة", progress = 1.0f)
        ))
    )

    // ── Downloads ──────────────────────────────────────────────────────────────

    val downloads = listOf(
        DownloadItem("gyeongseong", "مخلوق جيونغسونغ", "ح٤ · م٢", "٤٢٠ م.ب", "HD", done = true),
        DownloadItem("moving",      "موفينغ",          "ح٥",      "٣٨٠ م.ب", "HD", done = true),
        DownloadItem("glory",       "المجد",            "ح٧",      "٤٦٠ م.ب", "4K", done = false, progress = 0.72f)
    )

    // ── Notifications ──────────────────────────────────────────────────────────

    val notifications = listOf(
        NotificationItem("حلقة جديدة!",          "مخلوق جيونغسونغ · الحلقة ٤ متوفرة الآن",    "الآن",        "gyeongseong", isNew = true),
        NotificationItem("أوشك مسلسلك على الانتهاء","موفينغ · الحلقة الأخيرة متبقية",           "قبل ٣س",      "moving"),
        NotificationItem("تم تجديد اشتراكك",     "باقة البريميوم · ٤٤ ر.س",                   "أمس",         isNew = true),
        NotificationItem("ترشيح لك",            "بناءً على مشاهداتك، جرّب لعبة الحبار ٣",    "قبل يومين",   "squidGame"),
        NotificationItem("تنبيه أمني",           "تم تسجيل الدخول من Smart TV جديد",           "قبل ٣أيام",  isNew = true, isSystem = true)
    )

    // ── DEVICES ────────────────────────────────────────────────────────────────

    val devices = listOf(
        Device("Galaxy S24",         "الرياض، السعودية", "الآن",      "phone",   current = true),
        Device("Smart TV — صالة",    "الرياض",           "قبل ٣ ساعات", "tvPlus"),
        Device("iPad Air",           "جدة",              "أمس · ٩:١٢م", "devices")
    )

    // ── SETTINGS groups ────────────────────────────────────────────────────────

    val settingsGroups = listOf(
        SettingsGroup("الحساب", listOf(
            SettingsItem("user",   "المعلومات الشخصية",      "الاسم، الإيميل، الجوال"),
            SettingsItem("lock",   "كلمة المرور والأمان",    "تغيير، المصادقة الثنائية"),
            SettingsItem("globe",  "اللغة والمنطقة",         "العربية · السعودية")
        )),
        SettingsGroup("التشغيل", listOf(
            SettingsItem("sparkle",  "جودة التشغيل",               "تلقائية · حتى 4K"),
            SettingsItem("download", "جودة التنزيل",               "HD"),
            SettingsItem("wifi",     "استخدام بيانات الجوال",       "مفعل", toggle = true)
        )),
        SettingsGroup("باقات وفواتير", listOf(
            SettingsItem("crown",   "الباقة الحالية",              "بريميوم · ٤٤ ر.س/شهر", routeOnTap = "plans"),
            SettingsItem("shield",  "وسائل الدفع",                "Visa •••• 4829"),
            SettingsItem("history", "سجل الفواتير",               "آخر فاتورة: ١٥ مارس")
        )),
        SettingsGroup("أخرى", listOf(
            SettingsItem("bell",   "الإشعارات",    "إيقاف بعض التنبيهات", toggle = true),
            SettingsItem("info",   "المساعدة والدعم", "الأسئلة الشائعة"),
            SettingsItem("logout", "تسجيل الخروج", "")
        ))
    )

    // ── ACCOUNT info ───────────────────────────────────────────────────────────

    val accountUser = AccountUser(
        name          = "أحمد المنصور",
        email         = "ahmed.almansoor@example.com",
        avatarLetter  = "أ",
        subscriptionLabel = "باقة البريميوم · تجدد في ١٥ مايو",
        hoursWatched  = 127,
        seriesCount   = 42,
        watchlistCount = 8
    )
}
