package app.update.model

/**
 * What the update dialog says of a new version: its number, the dialog design ("A" or "B"), the
 * release notes, and for design B the tips per language.
 */
class VersionInfo(
    val version: String,
    val variant: String = "A",
    val details: Details? = null,
    val localized: Localized? = null
) {
    /** Whether the dialog shown for this version was design "A"; set when the update is clicked. */
    var isGroupA: Boolean = false

    /** The dialog for this version was closed; the version itself keeps nothing of it. */
    fun onDismiss() {}

    class Details(val summary: String?, val highlights: List<Highlight>?)

    class Localized(val descriptions: Descriptions?)

    /** Language code to the lines shown in that language. */
    class Descriptions(val byLanguage: Map<String, List<String>>?)
}

/** One line of the release notes; the dialog lists them by [sortKey]. */
class Highlight(val sortKey: Int, val text: String)
