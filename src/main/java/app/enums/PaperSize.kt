package app.enums

/**
 * The paper an ID card page is laid out on. Stored in the settings by constant name
 * ("id_card_paper_size"); A4 is the default when nothing or an unknown name is stored.
 */
enum class PaperSize {
    A4
}
