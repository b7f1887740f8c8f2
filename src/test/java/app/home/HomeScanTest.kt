package app.home

import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.BitmapDrawable
import android.hardware.Camera
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.signature.SignatureImageViewGroup
import org.robolectric.shadows.ShadowDialog
import zalrorio.scan.pdf.scanner.free.logic.crop.CutSignatureActivity
import zalrorio.scan.pdf.scanner.free.logic.pdf.PDFPreviewActivity
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureSignatureActivity
import zalrorio.scan.pdf.scanner.free.logic.pick.inkOnPaper
import androidx.recyclerview.widget.RecyclerView
import app.crop.CropPagerEditAdapter
import app.filter.FilterType
import app.imagecrop.CropData
import app.tools.FeatureType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityManager
import org.robolectric.shadows.ShadowCamera
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureActivity
import zalrorio.scan.pdf.scanner.free.logic.ca.idle as waitFor
import zalrorio.scan.pdf.scanner.free.logic.ca.openCamera
import zalrorio.scan.pdf.scanner.free.logic.ca.shutter
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivity
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity
import zalrorio.scan.pdf.scanner.free.logic.filter.pick
import zalrorio.scan.pdf.scanner.free.logic.pick.gallery
import zalrorio.scan.pdf.scanner.free.logic.pick.redAndBlue
import zalrorio.scan.pdf.scanner.free.logic.pick.tapPictures
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureActivity
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgPagesActivity
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsActivity
import zalrorio.scan.pdf.scanner.free.main.tools.erase.ToolsSmartEraseActivity
import app.filedata.FileDataRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import testutil.DocStore
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity
import java.io.ByteArrayOutputStream
import java.io.File

/** The camera as these tests hold it: the shot is a light grey sheet with dark lines of text, on a dark desk. */
@Implements(Camera::class)
class PageCamera : ShadowCamera() {
    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        val photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.DKGRAY) }
        val canvas = Canvas(photo)
        canvas.drawRect(120f, 60f, 520f, 420f, Paint().apply { color = Color.rgb(170, 165, 160) })
        for (y in 100 until 400 step 40) canvas.drawRect(160f, y.toFloat(), 480f, y + 12f, Paint().apply { color = Color.rgb(40, 40, 40) })
        jpeg?.onPictureTaken(ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray(), null)
    }
}

/** A first size probe as long as a phone's (there its GPU driver starts; here EGL fails at once): its memory query takes half a second. */
@Implements(ActivityManager::class)
class PhoneSizeProbe : ShadowActivityManager() {
    @Implementation(minSdk = 34, methodName = "getMemoryInfo")
    override fun getMemoryInfoU(outInfo: ActivityManager.MemoryInfo) = super.getMemoryInfoU(outInfo).also { Thread.sleep(500) }
}

/** A scan, an import and an erase, each started from the main screen, end as a document on the home list; pages added to an open document join it; picture signatures placed on a saved one each show their own picture. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PageCamera::class])
class HomeScanTest : HomeScreen() {

    private lateinit var main: ActivityController<MainActivity>

    private fun openMain(): MainActivity {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        shadowOf(app).clearNextStartedActivities()
        return main.get()
    }

    /** The intent of the next screen of class [cls] started. */
    private fun started(cls: Class<*>): Intent {
        var intent: Intent? = null
        waitFor(10) { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }?.also { intent = it } != null }
        return intent!!
    }

    /** The next screen of class [cls] started, open. */
    private fun <T : Activity> next(cls: Class<T>): T = Robolectric.buildActivity(cls, started(cls)).setup().get()

    private fun tap(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /** The tools screen, from the home screen's "more tools". */
    private fun tools(): ToolsActivity {
        tap(openMain(), R.id.tv_home_tools_more)
        return next(ToolsActivity::class.java)
    }

    /** Crops every page as found and goes on to the filter screen. */
    private fun cropAll(): FilterActivity {
        val crop = next(CutActivity::class.java)
        waitFor(2)
        tap(crop, R.id.done)
        return next(FilterActivity::class.java)
    }

    /** Done on the filter screen; the home screen, back in front, lists the document made. */
    private fun done(filter: FilterActivity): ai.folder.AiDocument {
        tap(filter, R.id.filter_done)
        waitFor(20) { filter.isFinishing }
        main.pause().resume()
        idle()
        val home = main.get().homeFragment!!
        val document = home.adapter.items.single().document!!
        assertEquals(listOf(document.displayName), stored().second)
        return document
    }

    /** The lightest red of the page's filter.jpg: the sheet's. */
    private fun sheet(path: String) = BitmapFactory.decodeFile(path).let { b -> (0 until b.width * b.height step 7).maxOf { Color.red(b.getPixel(it % b.width, it / b.width)) } }

    /** Home, "Scan documents": two shots, cropped, each page given its own filter, become one document of two pages carrying them. */
    @Test
    fun twoShotsBecomeADocumentWithTheFiltersPicked() {
        val home = openMain().homeFragment!!
        val row = home.requireView().findViewById<RecyclerView>(R.id.rcv_home_tools)
        row.findViewHolderForAdapterPosition((row.adapter as RowBinder).features.indexOfFirst { it.featureType == FeatureType.SCAN_DOCS })!!.itemView.performClick()
        val camera = openCamera(started(CaptureActivity::class.java))
        camera.shutter()
        camera.shutter()
        tap(camera, R.id.ca_done)
        val filter = cropAll()
        filter.pick(FilterType.ENHANCE2)
        tap(filter, R.id.filter_next)
        filter.pick(FilterType.NO_SHADOW)

        val document = done(filter)
        assertEquals(listOf(FilterType.ENHANCE2, FilterType.NO_SHADOW), document.getFileListSorted().map { it.filterData?.groupFilterType })
        // Each filter evens the grey sheet (photographed at 170) out to white.
        for (page in document.fileList) assertTrue(sheet(page.getFilterPath(app)) > 230)
    }

    /** Tools, "Import Images": two pictures, cropped, with no filter picked, become a document of two pages as they were. */
    @Test
    fun importedPicturesBecomeADocument() {
        gallery(*redAndBlue())
        tap(tools(), R.id.tools_import_img)
        val picker = next(PickPictureActivity::class.java)
        picker.tapPictures(2)
        picker.importTVBT.performClick()

        val document = done(cropAll())
        assertEquals(listOf(FilterType.ORIGINAL, FilterType.ORIGINAL), document.fileList.map { it.filterData?.groupFilterType })
        val colours = document.getFileListSorted().map { BitmapFactory.decodeFile(it.getFilterPath(app)).getPixel(20, 20) }
        assertTrue(Color.red(colours[0]) > 200 && Color.blue(colours[1]) > 200)
    }

    /** A 900x1200 photo of a white page whose corners are [c] (fractions, as the crop screen keeps them) on a darker desk. */
    private fun pageOnDesk(vararg c: Float) = Bitmap.createBitmap(900, 1200, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.rgb(70, 60, 50))
        val p = c.mapIndexed { i, f -> f * if (i % 2 == 0) 900 else 1200 }
        Canvas(this).drawPath(Path().apply { moveTo(p[0], p[1]); lineTo(p[2], p[3]); lineTo(p[6], p[7]); lineTo(p[4], p[5]); close() }, Paint().apply { color = Color.WHITE })
    }

    /** Tools, "Import Images": two photos of a page on a desk are saved cut at the corners the crop screen found on them. */
    @Test
    @Config(shadows = [PhoneSizeProbe::class])
    fun importedPagesAreSavedCutAtTheCornersShown() {
        gallery(pageOnDesk(0.2f, 0.15f, 0.8f, 0.15f, 0.2f, 0.85f, 0.8f, 0.85f), pageOnDesk(0.1f, 0.3f, 0.6f, 0.3f, 0.1f, 0.7f, 0.6f, 0.7f))
        tap(tools(), R.id.tools_import_img)
        val picker = next(PickPictureActivity::class.java)
        picker.tapPictures(2)
        picker.importTVBT.performClick()
        val crop = next(CutActivity::class.java)
        val shown = corners(crop)
        // The first swipe guide takes over the page bar; a swipe across it turns to page 2 and gives the bar back.
        val bar = crop.findViewById<View>(R.id.include8)
        assertFalse(bar.isShown)
        val w = bar.width.toFloat()
        for ((i, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex())
            crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, w * (0.9f - 0.35f * i), 300f, 0))
        waitFor(2)
        assertEquals(1, crop.currentPage)
        assertTrue(bar.isShown)
        assertEquals("2/2", crop.findViewById<TextView>(R.id.page_indicator_text).text.toString())
        tap(crop, R.id.done)
        cutAt(shown, done(next(FilterActivity::class.java)).getFileListSorted())
    }

    /** The corners the crop screen [crop] shows on each of its pages once found, each page showing its photo. */
    private fun corners(crop: CutActivity): List<List<Float>> {
        val pager = crop.pagerView!!.getChildAt(0) as RecyclerView
        fun shown(i: Int) = ((pager.findViewHolderForAdapterPosition(i) as CropPagerEditAdapter.PageViewHolder).cropView.drawable as BitmapDrawable).bitmap != null
        waitFor(20) { crop.pages.indices.all { CropData.hasAutoCropPoints(crop.pages[it]) && shown(it) } }
        assertTrue(crop.pages.indices.all(::shown))
        return crop.pages.map { CropData.getCropPointList(it) }
    }

    /** Each of [pages] is saved cut from its 900x1200 photo at the corners [shown] for it, in order: the white page alone. */
    private fun cutAt(shown: List<List<Float>>, pages: List<ai.folder.AiFile>) {
        assertEquals(shown.size, pages.size)
        for ((c, page) in shown.zip(pages)) {
            val saved = BitmapFactory.decodeFile(page.getFilterPath(app))
            assertEquals((c[2] - c[0]) * 900, saved.width.toFloat(), 20f)
            assertEquals((c[5] - c[1]) * 1200, saved.height.toFloat(), 20f)
            assertTrue(Color.red(saved.getPixel(20, 20)) > 200)
        }
    }

    /**
     * Home, a saved document of two pages: a page shot with its add button, cropped and done, becomes its third page;
     * an import of nothing changes nothing; two photos imported show on the crop screen and become its fourth and
     * fifth pages, cut at the corners shown, its pages before unchanged.
     */
    @Test
    fun pagesAddedToAnOpenDocumentJoinIt() {
        DocStore.document(app, FileDataRepo.getInstance(app).rootFolder, "Receipt", pages = 2)
        row(openMain().homeFragment!!, "Receipt").findViewById<View>(R.id.row_touch_area).performClick()
        val doc = Robolectric.buildActivity(ViewDocActivity::class.java, started(ViewDocActivity::class.java)).setup()
        tap(doc.get(), R.id.tv_doc_add)
        val camera = openCamera(started(CaptureActivity::class.java))
        camera.shutter()
        tap(camera, R.id.ca_done)
        added(doc, cropAll(), 3)

        val photos = gallery(pageOnDesk(0.2f, 0.15f, 0.8f, 0.15f, 0.2f, 0.85f, 0.8f, 0.85f), pageOnDesk(0.1f, 0.3f, 0.6f, 0.3f, 0.1f, 0.7f, 0.6f, 0.7f))
        val before = pages()
        tap(doc.get(), R.id.tv_doc_import)
        next(PickPictureActivity::class.java).importTVBT.performClick()
        idle()
        assertEquals(null, shadowOf(app).nextStartedActivity)
        tap(doc.get(), R.id.tv_doc_import)
        val picker = next(PickPictureActivity::class.java)
        picker.tapPictures(2)
        picker.importTVBT.performClick()
        val crop = next(CutActivity::class.java)
        assertEquals(photos.toSet(), crop.pages.map { it.processingPicPath }.toSet())
        val shown = corners(crop)
        tap(crop, R.id.done)
        added(doc, next(FilterActivity::class.java), 5)
        assertEquals(before, pages().filterKeys { it in before })
        cutAt(shown, doc.get().document!!.getFileListSorted().filter { it.id !in before })
    }

    /** The document's page rows (as the app writes them) and their files' bytes, by page id. */
    private fun pages() = runBlocking(Dispatchers.IO) { FileDataRepo.getInstance(app).fileDao.getAll() }.associate { page ->
        page.id to ai.folder.AiFile.AiFileJson.toJson(page).toString() + File(page.getDirectory(app)).walk().filter { it.isFile }.sorted().map { it.name + it.readBytes().contentHashCode() }.toList()
    }

    /** Done on [filter]; the page screen [doc], back in front, shows [count] pages, whose rows and files are the document's. */
    private fun added(doc: ActivityController<ViewDocActivity>, filter: FilterActivity, count: Int) {
        tap(filter, R.id.filter_done)
        waitFor(20) { filter.isFinishing }
        doc.pause().resume()
        val document = doc.get().document!!
        assertEquals(count, doc.get().adapter.rows.count { it.type == 0 })
        val rows = runBlocking(Dispatchers.IO) { FileDataRepo.getInstance(app).fileDao.getAll() }
        assertEquals(List(count) { document.getRelativePath() }, rows.map { it.dirPath })
        // the two saved pages were written raw; each added one carries its filter.jpg
        assertEquals(count - 2, rows.count { File(it.getFilterPath(app)).exists() })
        assertEquals(listOf("Receipt"), stored().second)
    }

    /** Tools, "Smart erase", its camera: the shot opens on the erase screen, whose done makes an erase document. */
    @Test
    fun smartEraseCameraShotBecomesAnEraseDocument() {
        tap(tools(), R.id.tools_erase)
        tap(next(ToolsSmartEraseActivity::class.java), R.id.btnCamera)
        val camera = openCamera(started(CaptureActivity::class.java))
        camera.shutter()
        tap(camera, R.id.ca_done)
        val erase = next(RemoveBgPagesActivity::class.java)
        assertEquals(1, erase.allPages.size)
        tap(erase, R.id.tvSave)
        waitFor(10) { erase.isFinishing }
        assertEquals(312, shadowOf(erase).resultCode)

        main.pause().resume()
        idle()
        val document = main.get().homeFragment!!.adapter.items.single().document!!
        assertEquals("erase", document.documentType)
        assertEquals(1, document.fileList.size)
    }

    /** Home, a saved document, Sign: a signature cut from a wide picture, then one from a tall picture by "create", each placed as its own. */
    @Test
    fun twoPictureSignaturesEachShowTheirOwnPicture() {
        DocStore.document(app, FileDataRepo.getInstance(app).rootFolder, "Receipt")
        row(openMain().homeFragment!!, "Receipt").findViewById<View>(R.id.row_touch_area).performClick()
        tap(next(ViewDocActivity::class.java), R.id.tv_doc_sign)
        val preview = next(PDFPreviewActivity::class.java)
        fun place(picture: Bitmap, count: Int) {
            gallery(picture)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_msg).performClick()
            val pick = started(PickPictureSignatureActivity::class.java)
            val picker = Robolectric.buildActivity(PickPictureSignatureActivity::class.java, pick).setup().get()
            picker.tapPictures(1)
            val cutIntent = started(CutSignatureActivity::class.java)
            val cut = Robolectric.buildActivity(CutSignatureActivity::class.java, cutIntent).setup().get()
            cut.findViewById<View>(R.id.sign_done).performClick()
            waitFor(30) { cut.isFinishing }
            shadowOf(picker).receiveResult(cutIntent, shadowOf(cut).resultCode, shadowOf(cut).resultIntent)
            shadowOf(preview).receiveResult(pick, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
            waitFor(20) { preview.signContainer.childCount == count }
        }
        tap(preview, R.id.btn_sign)
        place(inkOnPaper(), 1)
        preview.signatureManager.mCreate!!.performClick()
        place(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            Canvas(this).drawRect(80f, 100f, 120f, 300f, Paint().apply { color = Color.rgb(20, 20, 60) })
        }, 2)

        val placed = (0 until 2).map { (preview.signContainer.getChildAt(it) as SignatureImageViewGroup).bitmap }
        assertTrue(placed[0].width > placed[0].height)
        assertTrue(placed[1].height > placed[1].width)
    }
}
