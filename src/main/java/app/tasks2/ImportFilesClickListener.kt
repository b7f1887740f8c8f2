/*
 * Click handler for the import screen whose integer selector picks one of two activity actions.
 */
package app.tasks2

import android.view.View
import zalrorio.scan.pdf.scanner.free.logic.importfiles.ImportFilesActivity

public class ImportFilesClickListener(private val provider: ImportFilesActivity, private val kt: Int) : Function1<View, Unit> {

    public override fun invoke(message: View) {
        // 0 turns select mode off; any other value, negatives included, starts the import.
        when (this.kt) {
            0 -> {
                this.provider.switchSelectMode(false)
            }
            else -> {
                this.provider.onImportClick()
            }
        }
    }

}
