/*
 * Shows a file on BaseWordPreviewActivity with a banner area in the root container, driven by the
 * RegionalAdConfigProvider instance for this activity. initViews sets Constants.previewType,
 * builds fileModel from the intent path unless a file is preloaded, and registers eventListener
 * with IapRepo. initData then runs the base setup, attaches a DefaultSettingsReset listener that
 * hides or shows the container, and shows the provider's content when RemoteConfig allows it.
 * Purchase errors and closes clear the container and destroy the provider instance, and onDestroy
 * unregisters the listener and destroys the instance again.
 */
package zalrorio.scan.pdf.scanner.free.wps

import android.view.View
import app.billing2.OfferChecks
import app.billing2.PurchaseListener
import app.iap.IapRepo
import app.wps.preview.BaseWordPreviewActivity
import norrelia.DefaultSettingsReset
import norrelia.RegionalAdConfigProvider
import config.Constants
import files.media.MediaFileModel
import iap.serverlog.CodedException
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import java.io.File

open class ExcelPreviewActivity : BaseWordPreviewActivity() {

    companion object {
        const val DEFAULT_STATE = 0
    }

    /**
     * The same listener object is passed to add and remove, so removing it in onDestroy undoes the
     * registration made in initViews.
     */
    private val eventListener = object : PurchaseListener {
        override fun onReady() {}

        // Clears every child of the root container, then calls destroy on this activity's provider
        // instance; onClosed does the same two steps.
        override fun onProductError(tag: String) {
            this@ExcelPreviewActivity.getRootContainer().removeAllViews()
            RegionalAdConfigProvider.factory.getInstance(this@ExcelPreviewActivity)
                .destroy(this@ExcelPreviewActivity)
        }

        override fun onOfferSelected(
            productId: String,
            basePlanId: String,
            offerId: String,
            price: String,
            currency: String
        ) {
            OfferChecks.checkOffer(productId, basePlanId, offerId, price, currency)
        }

        override fun onException(exception: CodedException) {
            OfferChecks.checkException(exception)
        }

        override fun onRestored() {}

        override fun onClosed() {
            this@ExcelPreviewActivity.getRootContainer().removeAllViews()
            RegionalAdConfigProvider.factory.getInstance(this@ExcelPreviewActivity)
                .destroy(this@ExcelPreviewActivity)
        }
    }

    override fun initViews() {
        // Writes a shared global each time initViews runs, so the screen that initialized last
        // decides its value.
        Constants.previewType = 2
        // A preloaded file keeps the fileModel that is already set; otherwise a new model is built
        // from filePath.
        if (!intentOptions.hasPreloadedFile) {
            fileModel = MediaFileModel.Factory.fromFile(File(intentOptions.filePath))
        }
        IapRepo.getInstance(this).addPurchaseErrorListener(eventListener)
    }

    override fun useBottomBar(): Boolean {
        return false
    }

    override fun initData() {
        super.initData()


        RegionalAdConfigProvider.factory.getInstance(this).setListener(object :
            DefaultSettingsReset {
            override fun onSettingsReset() {
                getRootContainer().visibility = View.GONE
            }

            // A false canShowAd leaves the current visibility unchanged; only onSettingsReset
            // hides the container.
            override fun onSettingsChanged(canShowAd: Boolean) {
                if (canShowAd) {
                    getRootContainer().visibility = View.VISIBLE
                }
            }
        })

        RegionalAdConfigProvider.factory.getInstance(this)
        val showPraBanner = RemoteConfig.getInstance().shouldShowPraBanner(this)
        // The container is made visible only after show has been given it as the target.
        if (showPraBanner) {
            val defaultConfig = RegionalAdConfigProvider.factory.getInstance(this)
            defaultConfig.show(this, getRootContainer())
            getRootContainer().visibility = View.VISIBLE
        }
    }

    override fun isPreviewMode(): Boolean {
        return true
    }

    override fun onDestroy() {
        // The base teardown runs first, then the listener is removed and the provider instance is
        // destroyed.
        super.onDestroy()
        IapRepo.getInstance(this).removePurchaseErrorListener(eventListener)
        RegionalAdConfigProvider.factory.getInstance(this).destroy(this)
    }
}
