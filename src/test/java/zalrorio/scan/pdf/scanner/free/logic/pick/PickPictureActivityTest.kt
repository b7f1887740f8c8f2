/*
 * Checks the home screen's picture import end to end. A ContentProvider registered under
 * MediaStore's authority serves rows for JPEGs the test writes. PickPictureActivity lists those
 * pictures and imports them into AiDocumentStore's current document, and CutActivity then makes
 * each page's raw picture. gallery and tapPictures are top-level helpers that other tests, such as
 * RemoveBgPagesActivityTest, also use. Their shared state is rows in GalleryProvider's companion.
 * gallery must run before the picker is built, while tapPictures reads the grid of a picker
 * already built.
 */
package zalrorio.scan.pdf.scanner.free.logic.pick

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ai.AiDocumentStore
import app.enums.DocumentType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.ca.idle
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivity
import java.io.File

/** The device's gallery as the test fills it: [rows] are the picture files it lists, newest first. */
class GalleryProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * Answers every query, whatever its selection and sort, with one row per path in rows. Each
     * requested column gets the path for DATA, "1" for BUCKET_ID and "Camera" for any other, so
     * all pictures fall in one bucket. A query must pass a projection, since it is read with !!.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
        MatrixCursor(projection).apply {
            for (path in rows) addRow(projection!!.map { if (it == MediaStore.Images.Media.DATA) path else if (it == MediaStore.Images.Media.BUCKET_ID) "1" else "Camera" })
        }
    /**
     * Writes are not supported: insert returns null, while delete and update report zero rows.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /**
         * Kept in the companion because setupContentProvider creates the provider from its class.
         * The list lives across tests in the same process, which is why gallery clears it first.
         */
        val rows = ArrayList<String>()
    }
}

/** The device's gallery holding [pictures] (JPEG files, newest first), which the app may read; their paths. */
fun gallery(vararg pictures: Bitmap): List<String> {
    val ctx = RuntimeEnvironment.getApplication()
    GalleryProvider.rows.clear()
    for ((i, picture) in pictures.withIndex()) {
        // The files are named photo0.jpg, photo1.jpg and so on, in the order of rows, which the
        // tests treat as newest first.
        val file = File(ctx.getExternalFilesDir(null), "photo$i.jpg")
        // Quality 95 keeps colours close enough for the colour checks made after import.
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        GalleryProvider.rows.add(file.path)
    }
    // Queries read rows when they run, so the provider serves whatever rows holds at that moment.
    Robolectric.setupContentProvider(GalleryProvider::class.java, MediaStore.AUTHORITY)
    shadowOf(ctx).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
    // Returns a copy, so a later gallery call that clears rows leaves the caller's list unchanged.
    return GalleryProvider.rows.toList()
}

/** Taps the first [count] pictures of the picker's grid once it shows them. */
fun Activity.tapPictures(count: Int) {
    val grid = findViewById<RecyclerView>(R.id.item_gallery_group_rcv)
    // Runs the looper with a bound of 2 until the adapter reports at least count pictures.
    idle(2) { (grid.adapter?.itemCount ?: 0) >= count }
    // Robolectric gives the grid no size of its own. Without this measure and layout it has no
    // child views to tap.
    grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
    grid.layout(0, 0, 1080, 1600)
    // Taps children 0 to count-1. A child that did not fit in 1080x1600 would be null, and the
    // call would throw.
    repeat(count) { grid.getChildAt(it).performClick() }
}

/** Two pictures, one red and one blue. */
fun redAndBlue() = listOf(Color.RED, Color.BLUE).map { Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(it) } }.toTypedArray()

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PickPictureActivityTest {

    /** The home screen's import: two gallery pictures picked become the two pages of a new document. */
    @Test
    fun pickedPicturesBecomeThePagesOfANewDocument() {
        val ctx = RuntimeEnvironment.getApplication()
        gallery(*redAndBlue())
        // Empties the current document, so afterwards its pages hold only this import.
        AiDocumentStore.getInstance(ctx).clearDocument(ctx)
        val folderId = app.filedata.FileDataRepo.getInstance(ctx).rootFolder.id
        val intent = Intent(ctx, PickPictureActivity::class.java)
            .putExtra("xgderr", 1).putExtra("gwer", DocumentType.TYPE_CREATE_NEW.index)
            .putExtra("wgwrg", folderId).putExtra("rgecale", false)

        val picker = Robolectric.buildActivity(PickPictureActivity::class.java, intent).setup().get()
        picker.tapPictures(2)
        picker.importTVBT.performClick()
        // The wait ends once the picker has started its next screen for a result.
        idle(5) { shadowOf(picker).peekNextStartedActivityForResult() != null }

        val pages = AiDocumentStore.getInstance(ctx).currentDocument!!.pages
        // List equality also checks order: page i must take the path of photoi.jpg.
        assertEquals(GalleryProvider.rows, pages.map { it.processingPicPath })
        // The crop screen it opens makes each page's own picture from the one picked.
        val next = shadowOf(picker).nextStartedActivityForResult
        assertEquals(CutActivity::class.java.name, next.intent.component!!.className)
        Robolectric.buildActivity(CutActivity::class.java, next.intent).setup()
        // The crop screen is only built here; the test then waits until every page has its raw
        // file on disk.
        idle(5) { pages.all { it.hasRawFile(ctx) } }
        // (150, 200) is the centre of the 300x400 source pictures.
        val centres = pages.map { BitmapFactory.decodeFile(it.getRawPath(ctx)).getPixel(150, 200) }
        // Thresholds of 200 and 50 leave room for JPEG loss, yet page 0 must still read red and
        // page 1 blue.
        assertTrue(Color.red(centres[0]) > 200 && Color.blue(centres[0]) < 50)
        assertTrue(Color.blue(centres[1]) > 200 && Color.red(centres[1]) < 50)
    }
}
