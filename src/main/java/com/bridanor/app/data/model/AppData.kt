package com.bridanor.app.data.model

/**
 * Holds static reference data: daily quotes, default adhkar, and article entries.
 */
object AppData {

    /** Quotes used for the daily quote. */
    val dailyQuotes: List<Quote> = listOf(
        Quote("لا تحزن إن الله معنا", "القرآن الكريم"),
        Quote("الطمأنينة نصف السعادة، والرضا نصفها الآخر", "حكمة"),
        Quote("من توكل على الله كفاه", "القرآن الكريم"),
        Quote("كل متوقع آت، فتوقع ما تتمنى", "علي بن أبي طالب"),
        Quote("إن مع العسر يسراً", "القرآن الكريم"),
    )

    /** Default adhkar (morning, evening, sleep, general). */
    val defaultAzkar: List<Zikr> = listOf(
        Zikr(1, "أصبحنا وأصبح الملك لله والحمد لله", 1, 0, "الصباح"),
        Zikr(2, "اللهم بك أصبحنا وبك أمسينا", 1, 0, "الصباح"),
        Zikr(3, "أمسينا وأمسى الملك لله والحمد لله", 1, 0, "المساء"),
        Zikr(4, "اللهم بك أمسينا وبك أصبحنا", 1, 0, "المساء"),
        Zikr(5, "باسمك اللهم أموت وأحيا", 1, 0, "النوم"),
        Zikr(6, "سبحان الله وبحمده", 100, 0, "عامة"),
        Zikr(7, "أستغفر الله العظيم وأتوب إليه", 100, 0, "عامة"),
        Zikr(8, "لا إله إلا الله وحده لا شريك له", 10, 0, "عامة"),
        Zikr(9, "اللهم صل وسلم على نبينا محمد", 10, 0, "عامة"),
    )

    /** Built-in articles with localized title/description keys and display metadata. */
    val articles: List<Article> = listOf(
        Article(1, "article1Title", "article1Desc", "📖", 0xFFD4AF37L),
        Article(2, "article2Title", "article2Desc", "🌿", 0xFF10B981L),
        Article(3, "article3Title", "article3Desc", "☀️", 0xFF3B82F6L),
    )
}
