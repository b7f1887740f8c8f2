/*
 * Checks the filter screen's tools end to end under Robolectric: erase, sign (drawing a signature,
 * importing one from a picture, the subscription gate), local OCR, back with confirm, and crop.
 * Every test reaches the screen through openFilters, which cuts one page directly or shoots with
 * the camera and cuts. It then builds FilterActivity from the intent the crop screen started.
 * Child screens are built from the intents their parent started, and their results are handed back
 * with receiveResult. Pictures pass between screens as files at the page's paths, named in intent
 * extras. pageView and redMiddle read back what a page view draws, so the tests can tell where red
 * marks land.
 */
package zalrorio.scan.pdf.scanner.free.logic.filter

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.os.Looper
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.signature.SignatureImageViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import app.enums.DocumentType
import app.filedata.AppSettings
import app.imagecrop.CropData
import testing.MainLooper
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureActivity
import zalrorio.scan.pdf.scanner.free.logic.ca.PhotoCamera
import zalrorio.scan.pdf.scanner.free.logic.ca.shoot
import zalrorio.scan.pdf.scanner.free.logic.ca.shutter
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivity
import zalrorio.scan.pdf.scanner.free.logic.crop.CutSignatureActivity
import zalrorio.scan.pdf.scanner.free.logic.crop.cropOnePage
import zalrorio.scan.pdf.scanner.free.logic.pick.gallery
import zalrorio.scan.pdf.scanner.free.logic.pick.inkOnPaper
import zalrorio.scan.pdf.scanner.free.logic.pick.tapPictures
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureSignatureActivity
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgActivity
import zalrorio.scan.pdf.scanner.free.logic.sign.AddSignatureActivity
import zalrorio.scan.pdf.scanner.free.logic.sign.Signature142Activity
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsDevice
import paywall.SubscribeBaseActivity
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PhotoCamera::class])
class FilterToolsTest {

    /**
     * With no type, one page is cut by cropOnePage. With a type, the camera shoots for type.value
     * after the before hook, done opens the cut screen, the corners hook adjusts its pages, and
     * its done must finish it.
     */
    private fun openFilters(type: DocumentType? = null, before: (CaptureActivity) -> Unit = {}, corners: (CutActivity) -> Unit = {}): FilterActivity {
        val crop = if (type == null) cropOnePage() else {
            val camera = shoot(type.value, before)
            camera.findViewById<View>(R.id.ca_done).performClick()
            assertTrue(MainLooper.runUntil(30) { shadowOf(camera).peekNextStartedActivityForResult() != null })
            Robolectric.buildActivity(CutActivity::class.java, shadowOf(camera).nextStartedActivityForResult.intent).setup().get().also {
                corners(it)
                // Drains the activities the cut screen has started so far, so that the next
                // started activity read after its done is the one done starts.
                while (shadowOf(it).nextStartedActivity != null) continue
                it.findViewById<View>(R.id.done).performClick()
                assertTrue(MainLooper.runUntil(30) { it.isFinishing })
            }
        }
        val filter = Robolectric.buildActivity(FilterActivity::class.java, shadowOf(crop).nextStartedActivity).setup().get()
        // The screens started so far (this filter screen among them) are left behind.
        while (shadowOf(filter).nextStartedActivityForResult != null) continue
        return filter
    }

    /**
     * Takes the pager's first child as the RecyclerView of pages; the cast throws if the holder at
     * that position is not yet bound.
     */
    private fun pageView(filter: FilterActivity, position: Int) =
        ((filter.pagerView!!.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position) as FilterPicAdapter.FilterViewHolder).paperLayout

    /** The middle of the red that [view] draws, in fractions of what it draws; null without red. */
    private fun redMiddle(view: View): PointF? {
        // Renders the view into a bitmap of its own size, so only what it draws counts.
        val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        val px = IntArray(shot.width * shot.height).also { shot.getPixels(it, 0, shot.width, 0, 0, shot.width, shot.height) }
        // Indices run row by row: index i is x = i % width and y = i / width, so with width 80,
        // index 170 is (10, 2).
        val drawn = px.indices.filter { Color.alpha(px[it]) > 0 }
        // Red means red above 150 and green below 110, which leaves room for JPEG and scaling
        // blur.
        val red = drawn.filter { Color.red(px[it]) > 150 && Color.green(px[it]) < 110 }.takeIf { it.isNotEmpty() } ?: return null
        // The box spans the non-transparent pixels, which is the drawn page and not the view's
        // blank margins.
        val box = RectF(drawn.minOf { it % shot.width }.toFloat(), drawn.minOf { it / shot.width }.toFloat(), drawn.maxOf { it % shot.width }.toFloat(), drawn.maxOf { it / shot.width }.toFloat())
        // The red pixels' mean position is taken relative to the box. A box from x 20 to 120 with
        // red averaging x 95 gives 0.75 across.
        return PointF((red.map { it % shot.width }.average().toFloat() - box.left) / box.width(), (red.map { it / shot.width }.average().toFloat() - box.top) / box.height())
    }

    /**
     * Erase on the filter screen writes the page's filtered picture and opens the eraser on it;
     * the erased page the eraser saves there is shown on return and is what done keeps.
     */
    @Test
    fun eraseOpensTheEraserOnTheFilteredPage() {
        val filter = openFilters()
        filter.findViewById<View>(R.id.filter_erase).performClick()
        assertTrue(MainLooper.runUntil(10) { shadowOf(filter).peekNextStartedActivityForResult() != null })
        val started = shadowOf(filter).nextStartedActivityForResult
        // The erase request is expected under request code 64, and the result is fed back under
        // the same intent.
        assertEquals(64, started.requestCode)
        assertEquals(RemoveBgActivity::class.java.name, started.intent.component?.className)
        val path = started.intent.getStringExtra("el_afph")!!
        assertEquals(filter.files.single().getFilterPath(filter), path)
        // The filtered picture must already be on disk before the eraser opens, since the eraser
        // works on that file.
        assertTrue(File(path).length() > 0)
        // The eraser saves the erased page over it and returns its path.
        val erased = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // The red picture overwrites the same path, and the screen must reread it from there.
        FileOutputStream(path).use { erased.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        shadowOf(filter).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("el_afph", path))
        // A non-empty removeFilterName shows the screen has recorded the erase for the page.
        assertTrue(MainLooper.runUntil(10) { filter.files.single().removeFilterName.isNotEmpty() })
        assertTrue(MainLooper.runUntil(10) { redMiddle(pageView(filter, 0)) != null })
        filter.findViewById<View>(R.id.filter_done).performClick()
        assertTrue(MainLooper.runUntil(10) { filter.isFinishing })
        val ctx = RuntimeEnvironment.getApplication()
        // The kept page is found by file name; last picks the newest entry if the repository holds
        // more than one with that name.
        val page = app.filedata.FileDataRepo.getInstance(ctx).aiFiles.last { it.fileName == filter.files.single().fileName }
        val kept = BitmapFactory.decodeFile(page.getFilterPath(ctx))
        // A width of 80 shows done kept the eraser's 80 by 60 picture rather than filtering the
        // page again.
        assertEquals(80, kept.width)
        // (40, 30) is the middle of the 80 by 60 picture. The loose bounds on red and green allow
        // for JPEG loss.
        assertTrue(Color.red(kept.getPixel(40, 30)) > 200 && Color.green(kept.getPixel(40, 30)) < 60)
    }

    /**
     * Sign on the filter screen opens the signing screen, which shows the page. Two red strokes
     * drawn, placed and moved, then Done where subscriptions are sold: unpaid, the subscription
     * page opens and its close, Cancel, keeps nothing; bought, the screen closes, the page's
     * picture carries them where they showed over it and the filter screen draws them there.
     */
    @Test
    fun signOpensTheSigningScreenOnThePage() {
        // A French SIM puts the device where the subscription gate applies, which the unpaid Done
        // below depends on.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java)).setSimCountryIso("fr")
        // A scan of two pages: its pages are cut on the filter screen, having no crop file.
        val filter = openFilters(DocumentType.TYPE_CREATE_NEW, { it.shutter() }) {
            // The corners are given as x, y pairs at a quarter and three quarters of the shot, so
            // the first page is cut to its middle half each way.
            CropData.putCropPoints(it.pages.first(), listOf(0.25f, 0.25f, 0.75f, 0.25f, 0.25f, 0.75f, 0.75f, 0.75f))
        }
        filter.findViewById<View>(R.id.filter_sign).performClick()
        assertTrue(MainLooper.runUntil(10) { shadowOf(filter).peekNextStartedActivityForResult() != null })
        val started = shadowOf(filter).nextStartedActivityForResult
        // The signing screen is expected under request code 63, with the page's full path in extra
        // b.
        assertEquals(63, started.requestCode)
        assertEquals(Signature142Activity::class.java.name, started.intent.component?.className)
        assertEquals(filter.files.first().getFullPath(), started.intent.getStringExtra("b"))
        // While the signing screen is open, the filter screen hides its own signature overlay.
        assertEquals(View.GONE, filter.signView?.visibility)
        val sign = Robolectric.buildActivity(Signature142Activity::class.java, started.intent).setup().get()
        val shown = sign.findViewById<ImageView>(R.id.sign_page_image)
        assertTrue(MainLooper.runUntil(10) { shown.drawable != null })
        val page = BitmapFactory.decodeFile(filter.files.first().getFilterPath(filter))
        // The signing screen shows the filter screen's picture of the page, so its width must
        // match that file's width.
        assertEquals(page.width, shown.drawable.intrinsicWidth)

        // The dialog's ll_share row starts the drawing screen, whose intent is taken next.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_share).performClick()
        val drawIntent = shadowOf(sign).nextStartedActivityForResult.intent
        val draw = Robolectric.buildActivity(AddSignatureActivity::class.java, drawIntent).setup().get()
        // measure(0, 0) and a 2000 by 200 layout bind the colour rows. Row 3 is the pen colour the
        // later red checks look for.
        draw.findViewById<RecyclerView>(R.id.rv_add_sign_colors).apply { measure(0, 0); layout(0, 0, 2000, 200) }
            .findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        val t = SystemClock.uptimeMillis()
        // Two strokes; the finger lifts where it last moved to.
        for (y in listOf(40f, 80f)) for (k in 0..5) draw.signaturePad().dispatchTouchEvent(MotionEvent.obtain(t, t + k * 50,
            if (k == 0) MotionEvent.ACTION_DOWN else if (k < 5) MotionEvent.ACTION_MOVE else MotionEvent.ACTION_UP, 40f + minOf(k, 4) * 50, y + minOf(k, 4) * 5, 0))
        draw.findViewById<View>(R.id.tv_add_sign_done).performClick()
        assertTrue(MainLooper.runUntil(10) { draw.isFinishing })
        // Only the drawing screen's result code is passed back; the signing screen reads the drawn
        // signature without result data.
        shadowOf(sign).receiveResult(drawIntent, shadowOf(draw).resultCode, null)
        assertTrue(MainLooper.runUntil(10) { sign.signContainer!!.childCount == 1 })
        val placed = sign.signContainer!!.getChildAt(0) as SignatureImageViewGroup
        // Lets main-loop work due within 100 ms run, so the placed signature has its final rect
        // before the drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val from = placed.externalRect
        for ((k, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex())
            // Dragged through the window's decor view from the signature's centre, moving 15 px
            // left and 15 px down per step, 45 px each way in all.
            sign.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, action, from.exactCenterX() - k * 15, from.exactCenterY() + k * 15, 0))
        // Where the strokes' middle shows on the page picture, in fractions of it.
        val at = IntArray(2).also { shown.getLocationInWindow(it) }
        // The picture's rect in window coordinates: the drawable bounds mapped by the image
        // matrix, then shifted by the view's window location.
        val picture = RectF(shown.drawable.bounds).also { shown.imageMatrix.mapRect(it); it.offset(at[0].toFloat(), at[1].toFloat()) }
        // The signature's centre as a fraction of the shown picture, which is the same fraction
        // its marks must have on the saved file.
        val middle = placed.externalRect.let { PointF((it.exactCenterX() - picture.left) / picture.width(), (it.exactCenterY() - picture.top) / picture.height()) }
        // After the drag, the signature sits below the middle of the page.
        assertTrue(middle.y > 0.55f)

        sign.findViewById<View>(R.id.tv_sign_done).performClick()
        val offer = shadowOf(sign).nextStartedActivityForResult.intent
        // The offer screen's class is loaded by name from the started intent, so whichever paywall
        // it names is built.
        val paywall = Robolectric.buildActivity(Class.forName(offer.component!!.className).asSubclass(Activity::class.java), offer).setup().get()
        assertTrue(paywall is SubscribeBaseActivity)
        paywall.findViewById<View>(R.id.iv_close).performClick()
        // Closing the paywall asks first through an AlertDialog; its negative button leaves it
        // unpaid.
        assertTrue(MainLooper.runUntil(10) { ShadowDialog.getLatestDialog() is AlertDialog })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(sign).receiveResult(offer, shadowOf(paywall).resultCode, null)
        val signed = File(filter.files.first().getSignPath(filter))
        // With no purchase, the signing screen stays open and writes no signed picture.
        assertTrue(!sign.isFinishing && !signed.exists())
        // Marking the device paid lets the second Done pass the gate. Right after, it is set
        // unpaid again, so the state does not carry into later checks.
        ToolsDevice.paid(RuntimeEnvironment.getApplication())
        sign.findViewById<View>(R.id.tv_sign_done).performClick()
        assertTrue(MainLooper.runUntil(10) { sign.isFinishing })
        ToolsDevice.unpaid(RuntimeEnvironment.getApplication())
        assertEquals(Activity.RESULT_OK, shadowOf(sign).resultCode)
        val kept = BitmapFactory.decodeFile(signed.path)
        // Lists the indices of red pixels on the saved picture, with the same red test as
        // redMiddle.
        val red = (0 until kept.width * kept.height).filter { kept.getPixel(it % kept.width, it / kept.width).let { c -> Color.red(c) > 150 && Color.green(c) < 110 } }
        // The red marks' mean position on the file must match where they showed on screen, within
        // 3 percent each way.
        assertEquals(middle.x, red.map { it % kept.width }.average().toFloat() / kept.width, 0.03f)
        assertEquals(middle.y, red.map { it / kept.width }.average().toFloat() / kept.height, 0.03f)
        shadowOf(filter).receiveResult(started.intent, Activity.RESULT_OK, null)
        // Once the filter screen gets RESULT_OK, its page view must redraw the red marks at the
        // same fractions.
        assertTrue(MainLooper.runUntil(10) { redMiddle(pageView(filter, 0))?.let { Math.abs(it.x - middle.x) < 0.03f && Math.abs(it.y - middle.y) < 0.03f } == true })
        // The filter screen's done keeps the page cut once, as it showed.
        filter.findViewById<View>(R.id.filter_done).performClick()
        assertTrue(MainLooper.runUntil(20) { filter.isFinishing })
        val saved = app.filedata.FileDataRepo.getInstance(filter).aiFiles.last { it.fileName == filter.files.first().fileName }
        val done = BitmapFactory.decodeFile(saved.getFilterPath(filter))
        // The saved page has the size of the filter picture read before signing, so done did not
        // cut the page a second time.
        assertEquals(page.width to page.height, done.width to done.height)
    }

    /**
     * The signing screen's import: a picture of a signature, picked and cut, is placed on the
     * page as a signature that can be edited (its pen and size).
     */
    @Test
    fun aSignatureFromAPictureIsPlacedOnThePage() {
        // A picture of ink on paper is put in the gallery before the screens open, so the picker
        // has one to show.
        gallery(inkOnPaper())
        val filter = openFilters()
        filter.findViewById<View>(R.id.filter_sign).performClick()
        assertTrue(MainLooper.runUntil(10) { shadowOf(filter).peekNextStartedActivityForResult() != null })
        val sign = Robolectric.buildActivity(Signature142Activity::class.java, shadowOf(filter).nextStartedActivityForResult.intent).setup().get()

        // The dialog's ll_msg row starts the picture picker instead of the drawing screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_msg).performClick()
        val pick = shadowOf(sign).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(PickPictureSignatureActivity::class.java, pick).setup().get()
        picker.tapPictures(1)
        assertTrue(MainLooper.runUntil(30) { shadowOf(picker).peekNextStartedActivityForResult() != null })
        val cutIntent = shadowOf(picker).nextStartedActivityForResult.intent
        val cut = Robolectric.buildActivity(CutSignatureActivity::class.java, cutIntent).setup().get()
        cut.findViewById<View>(R.id.sign_done).performClick()
        assertTrue(MainLooper.runUntil(60) { cut.isFinishing })
        // Results are handed back in chain order, from the cut screen to the picker and from the
        // picker to the signing screen, each with its own code and data.
        shadowOf(picker).receiveResult(cutIntent, shadowOf(cut).resultCode, shadowOf(cut).resultIntent)
        shadowOf(sign).receiveResult(pick, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        val container = sign.findViewById<ViewGroup>(R.id.sign_container)
        // A non-empty undoStack shows the imported signature was placed. It is checked every 100
        // ms, for up to 20 runs.
        assertTrue(MainLooper.runUntil(20, Duration.ofMillis(100)) { sign.undoStack.isNotEmpty() })
        val placed = container.getChildAt(0) as SignatureImageViewGroup
        // The placed view carries both a bitmap and signBtInfo, which the editing of pen and size
        // works on.
        assertTrue(placed.bitmap != null && placed.signBtInfo != null)
        assertEquals(View.VISIBLE, sign.bottomOptions.visibility)
    }

    /**
     * A page view bound to another page while the signature preview of the page it showed still
     * loads keeps that preview off the new page.
     */
    @Test
    fun aReboundPageViewShowsNoPreviewOfThePageBefore() {
        val filter = openFilters()
        val view = pageView(filter, 0)
        // Waits until the view has drawn the page, so the rebinding below starts from a shown
        // page.
        assertTrue(MainLooper.runUntil(10) { view.drawables.firstOrNull() != null })
        val page = filter.files.single()
        // The page shown before carries a red signature preview.
        val before = page.copy(fileName = page.fileName + "_before")
        // The red PNG goes to the earlier page's sign temp path, where that page's preview is
        // loaded from.
        FileOutputStream(File(before.getSignTempPath(filter)).apply { parentFile!!.mkdirs() }).use {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        view.setSignViews(before)
        // The view is bound twice with no main-loop run in between, so the earlier page's preview
        // load is still pending at the second bind.
        view.setSignViews(page)
        // Three loop runs give any pending load the chance to land; red must show at none of them.
        assertFalse(MainLooper.runUntil(3) { redMiddle(view) != null })
    }

    /** The tool button of an OCR document recognises the page in view, on the device here. */
    @Test
    fun toolRecognisesTheTextOfAnOcrPage() {
        // Local OCR is switched on so that recognition runs on the device.
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setStateSupportLocalOcr(true)
        val filter = openFilters(DocumentType.TYPE_CREATE_NEW_OCR)
        assertTrue(filter.isOcrMode)
        // No OCR result exists before the tap, so a non-null result afterwards comes from the
        // tool.
        assertNull(filter.files.single().ocrResult)
        filter.findViewById<View>(R.id.filter_tool).performClick()
        assertTrue(MainLooper.runUntil(20) { filter.files.single().ocrResult != null })
    }

    /** Back asks first; confirming drops the document being made and closes with 8955. */
    @Test
    fun backConfirmedDropsTheDocument() {
        val filter = openFilters()
        filter.findViewById<View>(R.id.filter_back).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(2131363636).performClick()
        assertTrue(MainLooper.runUntil(10) { filter.isFinishing })
        // Confirming sets result code 8955 on the closing screen.
        assertEquals(8955, shadowOf(filter).resultCode)
        val ctx = RuntimeEnvironment.getApplication()
        // The current document's file list must end up null or empty once the drop has run.
        assertTrue(MainLooper.runUntil(10) { app.ai.AiDocumentStore.getInstance(ctx).currentDocument?.fileList.isNullOrEmpty() })
    }

    /** Crop cuts the page in view at the corners moved and returns to this screen; done keeps that cut. */
    @Test
    fun cropCutsThePageAgainAndReturnsHere() {
        val filter = openFilters()
        filter.findViewById<View>(R.id.filter_crop).performClick()
        val started = shadowOf(filter).nextStartedActivityForResult
        val crop = Robolectric.buildActivity(CutActivity::class.java, started.intent).setup().get()
        // The crop view shows the whole shot its corners belong to (the desk at its corner), not the page's cut.
        val view = crop.findViewById<androidx.appcompat.widget.a.CropImageView>(R.id.crop_view)
        assertTrue(MainLooper.runUntil(30) { (view.drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap != null })
        // Red below 120 at pixel (2, 2) shows the shot's corner, which lies outside the page, so
        // the whole shot is shown.
        assertTrue(Color.red((view.drawable as android.graphics.drawable.BitmapDrawable).bitmap.getPixel(2, 2)) < 120)
        // The left corners moved from a quarter to half across: the page is a quarter wide, half high.
        app.imagecrop.CropData.putCropPoints(crop.pages.single(), listOf(0.5f, 0.25f, 0.75f, 0.25f, 0.5f, 0.75f, 0.75f, 0.75f))
        crop.findViewById<View>(R.id.done).performClick()
        assertTrue(MainLooper.runUntil(30) { crop.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        shadowOf(filter).receiveResult(started.intent, Activity.RESULT_OK, null)
        // The page in view is drawn again from the new cut.
        val cut = BitmapFactory.decodeFile(filter.files.single().getRawPath(filter)).let { 2f * it.height / it.width }
        val pages = filter.pagerView!!.getChildAt(0) as RecyclerView
        // Waits until the page view's first drawable has the new cut's aspect, within 0.1.
        assertTrue(MainLooper.runUntil(10) { (pages.findViewHolderForAdapterPosition(0) as FilterPicAdapter.FilterViewHolder?)?.paperLayout?.drawables?.firstOrNull()?.let { Math.abs(it.intrinsicHeight.toFloat() / it.intrinsicWidth - cut) < 0.1f } == true })
        filter.findViewById<View>(R.id.filter_done).performClick()
        assertTrue(MainLooper.runUntil(10) { filter.isFinishing })
        val ctx = RuntimeEnvironment.getApplication()
        val page = app.filedata.FileDataRepo.getInstance(ctx).aiFiles.last { it.fileName == filter.files.single().fileName }
        val raw = BitmapFactory.decodeFile(page.getRawPath(ctx))
        val kept = BitmapFactory.decodeFile(page.getFilterPath(ctx))
        // The kept filter picture must have the same aspect as the new cut.
        assertEquals(2f * raw.height / raw.width, kept.height.toFloat() / kept.width, 0.1f)
    }
}
