package app.ratecallback

/** Told which rating the user picked in the rate dialog: 0 for one star up to 4 for five. */
interface RateCallback {
    fun onRatingSelected(rating: Int)
}
