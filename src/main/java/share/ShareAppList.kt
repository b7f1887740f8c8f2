package share

/**
 * The share targets that get their own share event: package names and, at the same index, the
 * app's name.
 */
object ShareAppList {
    val packageNames: List<String> = listOf(
        "com.whatsapp",
        "com.google.android.gm",
        "com.google.android.apps.docs",
        "org.telegram.messenger"
    )

    val appNames: List<String> = listOf(
        "WhatsApp",
        "Gmail",
        "Google Drive",
        "Telegram"
    )
}
