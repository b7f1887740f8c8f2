/*
 * Holds a reference to a MainActivity and declares no members that use it.
 */
package zalrorio.scan.pdf.scanner.free.main

class MainActivityHolder(private val activity: MainActivity) {


}
