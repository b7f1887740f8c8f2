/*
 * Runs one of several unrelated actions from a single Runnable, choosing it by kind and casting
 * target to the type that action expects, so a kind paired with the wrong target fails with
 * ClassCastException. The secondary constructor always selects kind 3.
 */
package app.share

import android.content.ComponentName
import app.deferred.DeferredTask
import app.pack.PackContext
import app.scan.ScanHelpers
import app.ui.click.MultiRoleCallback
import com.google.android.gms.common.GooglePlayServicesUtilLight
import com.google.android.gms.common.api.internal.zaaw
import com.google.android.gms.measurement.internal.zzhj
import com.google.android.gms.measurement.internal.zzlw
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

class ActionRunnable(
	private val target: Any,
	private val kind: Int,
) : Runnable {
	constructor(helper: DeferredTask, add: Boolean) : this(helper, 3)

	override fun run() {
		when (kind) {
			0 -> {
				val helper = target as SharePDFHelper
				helper.activity.launch(
					Dispatchers.Main,
					block = SharePicProcessor(helper, 4073),
				)
			}

			1 -> {
				val context = target as PackContext
				val registry = context.registryProvider.get()
				val storage = context.storage
				val installTask = registry.install(storage.packId())
				// Both listeners run on an executor taken from the context, and the install result
				// is handled only by those callbacks.
				installTask.addOnSuccessListener(context.executors.get(), MultiRoleCallback(storage, 7))
				installTask.addOnFailureListener(context.executors.get(), ScanHelpers(12))
			}

			2 -> {
				val availability = target as zaaw
				GooglePlayServicesUtilLight.cancelAvailabilityErrorNotifications(availability.c)
			}

			3 -> (target as DeferredTask).owner.execute()

			4 -> {
				val service = target as zzlw
				val context = service.c
				// This ComponentName is used only in the log message.
				val name = ComponentName((service.c.b as zzhj).a, "com.google.android.gms.measurement.AppMeasurementService")
				context.p()
				// The steps after this check run only while e is set, and because e is cleared
				// first, a later run skips the log and the B() call.
				if (context.e != null) {
					context.e = null
					context.zzj().o.c("Disconnected from device MeasurementService", name)
					context.p()
					context.B()
				}
			}

			else -> {
				// Any kind other than 0 to 4 lands here; 8 and 0 are View.GONE and View.VISIBLE,
				// so the loading UI is hidden and the content shown, with absent views skipped but
				// onLoadingFinished always called.
				val reader = target as PDFReaderActivity
				reader.loadingAnimation?.cancelAnimation()
				reader.loadingAnimation?.setVisibility(8)
				reader.contentView?.setVisibility(0)
				reader.placeholderView?.setVisibility(8)
				reader.actionView?.isEnabled = true
				reader.onLoadingFinished()
			}
		}
	}
}
