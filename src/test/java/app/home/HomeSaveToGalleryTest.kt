/*
 * Tests saving a selected home document to the device gallery. The test seeds a two-page document,
 * adds an external volume and grants all-files access through the AppOpsManager shadow. It then
 * long-clicks the row to select it, opens the More sheet and taps its move_button. Every image row
 * in MediaStore is read back, and each image is decoded to check its size.
 */
package app.home

import android.app.AppOpsManager
import android.graphics.BitmapFactory
import android.os.Process
import android.provider.MediaStore
import android.view.View
import libcore.content.type.MimeMap
import app.filedata.FileDataRepo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import testutil.DocStore
import zalrorio.scan.pdf.scanner.free.R

/** Selected documents of the home list saved to the gallery from the select bar's More sheet. */
@RunWith(RobolectricTestRunner::class)
class HomeSaveToGalleryTest : HomeScreen() {
    @Test
    fun savesEveryPageOfTheSelectedDocumentAsAGalleryImage() {
        DocStore.document(app, FileDataRepo.getInstance(app).rootFolder, "Receipt", pages = 2)
        // The external directory gives the fake storage a volume that MediaStore can write images
        // to.
        ShadowEnvironment.addExternalDir("emulated")
        // the user has granted all-files access
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        // A device's media provider takes the name's .jpg over the app's "image/jpg"; Robolectric's
        // fake provider knows no extension for that type unless told.
        val mimes = MimeMap.getDefault()
        // The supplier builds on the default map captured just before it, so setting the captured
        // map back later undoes only this added mapping.
        MimeMap.setDefaultSupplier { mimes.buildUpon().addMimeMapping("image/jpg", listOf("?jpg")).build() }
        val home = home()

        // A long click on the row's touch area selects the row, which brings up the select bar
        // with its More button.
        row(home, "Receipt").findViewById<View>(R.id.row_touch_area).performLongClick()
        home.requireView().findViewById<View>(R.id.tv_home_more).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.move_button).performClick()
        idle()

        val saved = app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)!!.use { c ->
            generateSequence { if (c.moveToNext()) c.getLong(0) to c.getString(1) else null }.toList()
        }
        // The default MIME map is put back before the asserts, so a failing assert does not leave
        // the added mapping in place for later tests.
        MimeMap.setDefaultSupplier { mimes }
        // One image is expected per page of the two-page document.
        assertEquals(2, saved.size)
        for ((id, name) in saved) {
            val uri = android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
            val image = app.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
            // The display name is the assert message, so a wrong size points to the image that had
            // it.
            assertEquals(name, 40 to 60, image.width to image.height)
        }
    }
}
