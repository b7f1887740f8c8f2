package app.date

/** The lists' date text (see datetime.formatDate). */
object DateFormatUtils {
    @JvmStatic
    fun formatDate(time: Long): String = datetime.formatDate(time)
}
