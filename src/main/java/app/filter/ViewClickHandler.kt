/*
 * Routes click and callback events to many screens and dialogs. Each instance pairs a target
 * object with a branch id, and invoke casts the target to the type that branch expects and runs
 * its action: logging analytics, dismissing dialogs, going back, opening settings or launching
 * background work. Any id outside 0 to 28 falls to the last branch. The casts are unchecked, so an
 * id given with an object of the wrong type throws ClassCastException.
 */
package app.filter

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import app.analytics2.UsageTracker
import app.analytics.AnalyticsTracker
import app.compat.PermissionUtils
import app.compat.ToolsEntryHelper
import app.dialog5.CompressDialog
import app.dialog6.ConfirmDialog
import app.dialog7.ExportProgressDialog
import app.dialog7.ShareDialog
import app.dialog8.RefuseGalleryPromptDialog
import app.dialog8.RefuseGalleryWithListener
import app.dialog8.SettingCameraDialog
import app.dialog8.SettingGalleryDialog
import app.filedata.AppSettings
import app.log.Logger2
import app.ocr.NoNetworkDialog
import app.ui2.OptionDialog
import app.pagesetup.PageSizeCallback
import app.pagesetup.dialog.PageSizeDialog
import app.permission.PermissionRequest
import app.storage.StorageFilterSheet
import app.storage.StorageSettingsOpener
import app.tasks3.TaskRunnable
import app.tasks3.WatermarkDialog
import app.watermark.Session
import files.media.MediaFileModel
import files.process.ShareMultiFilesCoroutine
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.ad.AdController
import zalrorio.scan.pdf.scanner.free.logic.filter.BaseFilterActivity
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterSub
import zalrorio.scan.pdf.scanner.free.logic.mark.WatermarkActivity
import zalrorio.scan.pdf.scanner.free.logic.ocr.OCRActivity
import zalrorio.scan.pdf.scanner.free.logic.ocr.SelectOCRLanActivity
import zalrorio.scan.pdf.scanner.free.logic.pdf.setting.PDFSettingActivity
import zalrorio.scan.pdf.scanner.free.logic.removebg.BaseEraseActivity
import zalrorio.scan.pdf.scanner.free.logic.removebg.DrawingImageView
import zalrorio.scan.pdf.scanner.free.main.tools.BaseToolsMediaFilesFragment
import zalrorio.scan.pdf.scanner.free.main.tools.compress.PDFCompressMultipleResultActivity
import zalrorio.scan.pdf.scanner.free.main.tools.compress.ToolsCompressPDFActivity
import zalrorio.scan.pdf.scanner.free.main.tools.erase.ToolsSmartEraseActivity
import zalrorio.scan.pdf.scanner.free.main.tools.pdf2Img.ToolsPDFSelectActivity
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanFilterDiscountSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanFilterOlderSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanXNewSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanXOldSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page2PlanXNewSubscribeActivity
import zalrorio.scan.pdf.scanner.free.R

/**
 * obj and id are fixed at construction, so the branch each instance runs is set by whoever creates
 * it.
 */
public class ViewClickHandler(
    public val obj: Any,
    public val id: Int,
) : (Any?) -> Any? {
	/**
	 * Only branch 24 reads arg, and it must be a Bitmap there. The result is always Unit.
	 */
	override fun invoke(arg: Any?): Any? {
		when (id) {
				0 -> {
					val activity = obj as BaseFilterActivity
					activity.eventRecorder.record("filter_apply_unlock", "")
					val filterSub = FilterSub.Unlock
					val filterModel = activity.filterModel
					// The Unlock sub-filter runs in the filter model's coroutine scope, not the
					// activity's.
					filterModel.scope.launch(block = FilterSubTask(filterModel, filterSub, null))
				}
				1 -> {
					val sheet = obj as StorageFilterSheet
					AnalyticsTracker.logEvent("storage_filter", "storage_filter_click_free")
					StorageSettingsOpener.openStorageSettings(sheet.activity)
					// The resume-ad flag is cleared before the app hands off to the storage
					// settings screen, and then the sheet closes.
					AdController.get(sheet.activity).showResumeAd = false
					sheet.dismiss()
				}
				2 -> {
					val fragment = obj as BaseToolsMediaFilesFragment
					// With storage permission the list loads only while the fragment still has an
					// activity; without it, permission is requested and nothing loads here.
					if (PermissionUtils.hasStoragePermission()) {
						val activity = fragment.activity
						if (activity != null) {
							fragment.loadMediaFiles(activity)
						}
					} else {
						fragment.requestStoragePermission()
					}
				}
				3 -> {
					val activity = obj as PDFCompressMultipleResultActivity
					AnalyticsTracker.logEvent("compress", "compress_share_click_tools_" + ToolsEntryHelper.sourceName(activity))
					val files = activity.toolsCompressResultAdapter.items.map { item ->
						// Fall back to the original file when no compressed output exists
						var path = item.compressPath.orEmpty()
						// orEmpty turns a null compressPath into the empty case, so both null and
						// empty fall back to originPath.
						if (path.isEmpty()) {
							path = item.originPath
						}
						MediaFileModel.Factory.fromFile(File(path))
					}
					// beforeShare runs on the calling thread before the share work starts on the
					// IO dispatcher.
					ToolsEntryHelper.beforeShare(activity)
					activity.launch(Dispatchers.IO, block = ShareMultiFilesCoroutine(files, activity, 1, null))
				}
				4 -> {
					(obj as ToolsCompressPDFActivity).onBackPressed()
				}
				5 -> {
					(obj as CompressDialog).dismiss()
				}
				6 -> {
					val session = obj as Session
					Logger2.debug("testWm add data wm=" + session.currentWatermark())
					// The event name depends on whether a watermark already exists, so edits and
					// first additions are counted apart.
					if (session.hasWatermark) {
						AnalyticsTracker.logEvent("watermark_preview", "wtmk_preview_edit_click")
					} else {
						AnalyticsTracker.logEvent("watermark_preview", "wtmk_preview_add_click")
					}
					// Edit mode is set and the preview refreshed before the dialog opens.
					session.isEditing = true
					session.refreshPreview()
					AnalyticsTracker.logEvent("watermake_edit", "wtmk_edittext_show")
					val oldName = session.currentWatermark().text
					val watermarkName = session.currentWatermark().text
					// The listener gets the text as it stood before editing, together with the
					// session it updates.
					val listener = Session.NameChangeListener(oldName, session)
					val dialog = WatermarkDialog(session, watermarkName, listener)
					dialog.show()
					val editView = dialog.editText
					if (editView != null) {
						// Posting defers the runnable to a later pass of the main thread, after
						// show() has returned; with no edit text it is skipped.
						editView.post(TaskRunnable(dialog, 0))
					}
					val tipView = session.findViewById<View>(R.id.watermark_tip)
					if (tipView != null) {
						tipView.visibility = View.GONE
					}
				}
				7 -> {
					(obj as WatermarkActivity).onBackPressed()
					AnalyticsTracker.logEvent("watermark_preview", "wtmk_preview_close")
				}
				8 -> {
					(obj as ToolsSmartEraseActivity).onBackPressed()
				}
				9 -> {
					val activity = obj as OCRActivity
					// The copy usage is reported once, before the pro check, as the export click does.
					if (activity.shouldReportShare() && !activity.hasReportedShare()) {
						UsageTracker.reportOcrUsage(activity, "pre_copy")
					}
					// When checkUsage returns false, nothing is copied and the copy click is not
					// logged.
					if (activity.checkUsage("OCR_copy", true)) {
						activity.copyText(null)
						AnalyticsTracker.logEvent("ocrresult", "ocrresult_copy_click_" + activity.entrySource())
					}
				}
				10 -> {
					val activity = obj as SelectOCRLanActivity
					val languages = activity.adapter.selectedLanguages()
					// Each code is the lowercased language name, in selection order; a language
					// named ENGLISH gives english.
					val codes = ArrayList<String>(languages.size)
					for (language in languages) {
						codes.add(language.name.lowercase())
					}
					// The full language objects are saved to settings, and the lowercased codes go
					// back to the caller under extra b with result code 578.
					AppSettings.get(activity).saveOcrLanguages(languages)
					val intent = Intent()
					intent.putStringArrayListExtra("b", codes)
					activity.setResult(578, intent)
					activity.finish()
				}
				11 -> {
					(obj as NoNetworkDialog).dismiss()
					AnalyticsTracker.logEvent("ocr_nonet", "ocr_nonet_cancel")
				}
				12 -> {
					val dialog = obj as ConfirmDialog
					// The dialog closes before the callback runs; a null onConfirm just closes it.
					dialog.dismiss()
					dialog.onConfirm?.invoke()
				}
				13 -> {
					(obj as ToolsPDFSelectActivity).onBackPressed()
				}
				14 -> {
					(obj as PDFReaderActivity).showToolsMenu()
				}
				15 -> {
					val dialog = obj as OptionDialog
					// Unlike the confirm dialog, the listener runs before the dialog is dismissed.
					dialog.listener.onConfirm()
					dialog.dismiss()
				}
				16 -> {
					val dialog = obj as ExportProgressDialog
					val listener = dialog.listener
					AnalyticsTracker.logEvent("pdfedit", "pdfedit_guide_try")
					AnalyticsTracker.logEvent("pdfedit", "pdfedit_click_from_guide")
					// The listener must be an EditGuideListener, or the cast throws; editing
					// starts through its activity, then the dialog closes.
					AnalyticsTracker.logEvent("corefeature_use", "feature_entry_click_editpdf")
					(listener as PDFReaderActivity.EditGuideListener).activity.startPdfEdit()
					dialog.dismiss()
				}
				17 -> {
					(obj as ShareDialog).dismiss()
				}
				18 -> {
					val activity = obj as PDFSettingActivity
					val settings = activity.pdfSettings
					if (settings != null) {
						// A page size picked on this screen wins over the stored one; with no
						// settings loaded, no dialog opens.
						val pageSizeType = activity.selectedPageSize ?: settings.pageSize
						val dialog = PageSizeDialog(activity, pageSizeType, PageSizeCallback(activity))
						dialog.initView()
						dialog.show()
					}
				}
				19 -> {
					val dialog = obj as SettingCameraDialog
					val activity = dialog.activity
					try {
						// Opens this app's details page in system settings; if it can't start, the
						// error is only printed and the rest of the branch still runs.
						val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
						intent.data = Uri.fromParts("package", activity.packageName, null)
						activity.startActivityForResult(intent, dialog.requestCode)
					} catch (e: Exception) {
						e.printStackTrace()
					}
					AdController.get(activity).showResumeAd = false
					dialog.dismiss()
					AnalyticsTracker.logEvent("pms", "pms_click_set_camera")
					val listener = dialog.listener
					if (listener != null) {
						// With a listener set, message 123 reaches its host's handler one second
						// later; without one, no follow-up is sent.
						listener.host.handler.sendEmptyMessageDelayed(123, 1000L)
					}
				}
				20 -> {
					val dialog = obj as SettingGalleryDialog
					dialog.dismiss()
					dialog.listener.onSecondary()
				}
				21 -> {
					val dialog = obj as RefuseGalleryWithListener
					val request = dialog.request
					val permissions = PermissionUtils.storagePermissions()
					val continuation = request.continuation
					val resultHandler = PermissionRequest.ResultHandler(request.target, continuation)
					val helper = request.helper
					// The helper's host must become the new result handler, built from the
					// request's target and continuation, before the launcher fires, so the
					// permission result goes to it.
					helper.host = resultHandler
					helper.permissionLauncher.launch(permissions)
					dialog.dismiss()
					AnalyticsTracker.logEvent("pms", "pms_click_allow_gallery")
				}
				22 -> {
					(obj as RefuseGalleryPromptDialog).dismiss()
				}
				23 -> {
					AnalyticsTracker.logEvent("erase", "erase_aierase_click")
					(obj as BaseEraseActivity).switchEraseMode(101)
				}
				24 -> {
					val view = obj as DrawingImageView
					// arg must be a Bitmap; any other value throws ClassCastException before the
					// try is reached.
					val bitmap = arg as Bitmap
					try {
						// Touch coordinates are truncated to Int and passed to clamp along with
						// the last valid column and row.
						val pixel = bitmap.getPixel(
							DrawingImageView.clamp(view.touchPoint.x.toInt(), bitmap.width - 1),
							DrawingImageView.clamp(view.touchPoint.y.toInt(), bitmap.height - 1)
						)
						view.pickedColor = pixel
						val red = Color.red(pixel)
						val green = Color.green(pixel)
						// Perceived luminance decides whether the picked colour counts as light
						view.isLightColor = Color.blue(pixel) * 0.114 + (green * 0.587 + red * 0.299) >= 128.0
					} catch (e: Throwable) {
						// Any failure while reading the pixel leaves a fixed fallback colour,
						// marked as not light.
						view.pickedColor = -16777216
						view.isLightColor = false
					}
				}
				// Branches 25 to 28 each pick a plan on their own subscribe screen, passing the
				// argument shown.
				25 -> {
					(obj as Page1PlanFilterDiscountSubscribeActivity).selectPlan(-1)
				}
				26 -> {
					(obj as Page1PlanFilterOlderSubscribeActivity).selectPlan(-1)
				}
				27 -> {
					(obj as Page1PlanXNewSubscribeActivity).choosePlan(-1)
				}
				28 -> {
					(obj as Page1PlanXOldSubscribeActivity).choosePlan(0)
				}
				else -> {
					(obj as Page2PlanXNewSubscribeActivity).onBackPressed()
				}
		}
		// Every branch ends here, so the result is always Unit; the Any? return type only
		// satisfies the function type.
		return Unit
	}


}
