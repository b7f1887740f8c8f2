package zalrorio.scan.pdf.scanner.free.utils

import android.content.Context
import app.iap.IapRepo

/** Whether the user has the paid features, as the purchase repository answers it. */
fun isPremiumUser(context: Context): Boolean = IapRepo.getInstance(context).shouldShowPurchase(true)
