package app.text

/** Page numbers as the lists show them: a number below 10 gets the pad put before it ("07"). */
object NumberText {
    @JvmStatic
    fun padNumber(number: Int, pad: String): String = if (number < 10) pad + number else number.toString()
}
