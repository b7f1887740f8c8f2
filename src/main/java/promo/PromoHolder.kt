package promo

import android.view.View

/** A screen that may show a promotion view. */
interface PromoHolder {
    val promoView: View?
}
