package zalrorio.scan.pdf.scanner.free.logic.removebg

/**
 * Sealed, so a when over these modes needs no else branch.
 */
sealed class RemoveBgMode {
  data object AutoRemove : RemoveBgMode()
  data object Remove : RemoveBgMode()
  data object Doodle : RemoveBgMode()
  data object Rectangle : RemoveBgMode()

  /** The mode's name, as the erase events name it ("AutoRemove"...). */
  val name: String get() = toString()

  /** The modes under the names the removal screens' listeners use. */
  companion object {
    @JvmField val AutoRemoveMode: RemoveBgMode = AutoRemove
    @JvmField val RemoveMode: RemoveBgMode = Remove
    @JvmField val DoodleMode: RemoveBgMode = Doodle
    @JvmField val RectangleMode: RemoveBgMode = Rectangle
  }
}
