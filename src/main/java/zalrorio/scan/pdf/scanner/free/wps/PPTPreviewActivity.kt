/*
 * Shows a file on BaseWordPreviewActivity with a banner area in the root container, driven by the
 * SplashDefaultConfig instance for this activity. initViews only builds fileModel from the intent
 * path when no file is preloaded. initData runs the base setup, attaches a DefaultSettingsReset
 * listener that hides or shows the container, shows the config's content when shouldShowPraBanner
 * is true, and registers eventListener with IapRepo last. Purchase errors and closes clear the
 * container and destroy the config instance, and onDestroy removes the listener and destroys it.
 */
package zalrorio.scan.pdf.scanner.free.wps

import android.view.View
import app.billing2.OfferChecks
import app.billing2.PurchaseListener
import app.iap.IapRepo
import app.wps.preview.BaseWordPreviewActivity
import norrelia.DefaultSettingsReset
import norrelia.SplashDefaultConfig
import files.media.MediaFileModel
import iap.serverlog.CodedException
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import java.io.File

open class PPTPreviewActivity : BaseWordPreviewActivity() {

    companion object {
        const val DEFAULT_STATE = 0
    }

    /**
     * Held in a field so that the identical instance can be removed from IapRepo in onDestroy.
     */
    private val eventListener = object : PurchaseListener {
        override fun onReady() {}

        // Clears the root container's views and calls destroy on this activity's config instance;
        // onClosed repeats both steps.
        override fun onProductError(tag: String) {
            this@PPTPreviewActivity.getRootContainer().removeAllViews()
            SplashDefaultConfig.factory.getInstance(this@PPTPreviewActivity)
                .destroy(this@PPTPreviewActivity)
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
            this@PPTPreviewActivity.getRootContainer().removeAllViews()
            SplashDefaultConfig.factory.getInstance(this@PPTPreviewActivity)
                .destroy(this@PPTPreviewActivity)
        }
    }

    override fun initViews() {
        if (!intentOptions.hasPreloadedFile) {
            fileModel = MediaFileModel.Factory.fromFile(File(intentOptions.filePath))
        }
    }

    override fun initData() {
        super.initData()

        SplashDefaultConfig.factory.getInstance(this).setListener(object :
            DefaultSettingsReset {
            override fun onSettingsReset() {
                getRootContainer().visibility = View.GONE
            }

            // Only a true canShowAd changes anything, and it makes the container visible.
            override fun onSettingsChanged(canShowAd: Boolean) {
                if (canShowAd) {
                    getRootContainer().visibility = View.VISIBLE
                }
            }
        })
        SplashDefaultConfig.factory.getInstance(this)
        val showPraBanner = RemoteConfig.getInstance().shouldShowPraBanner(this)
        if (showPraBanner) {
            val defaultConfig = SplashDefaultConfig.factory.getInstance(this)
            defaultConfig.show(this, getRootContainer())
            getRootContainer().visibility = View.VISIBLE
        }
        // Registration comes after super.initData and the banner setup, whereas the Excel screen
        // registers in initViews.
        IapRepo.getInstance(this).addPurchaseErrorListener(eventListener)
    }


    /**
     * The base teardown runs before the listener is removed and the config instance is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        IapRepo.getInstance(this).removePurchaseErrorListener(eventListener)
        SplashDefaultConfig.factory.getInstance(this).destroy(this)
    }
}
