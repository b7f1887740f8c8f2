package app.enums

/**
 * Page order of a document view: the first page on top or the last page on top. Stored in a
 * document's info JSON by constant name.
 */
enum class FirstOnTop {
    FIRST_ON_TOP,
    LAST_ON_TOP,
}
