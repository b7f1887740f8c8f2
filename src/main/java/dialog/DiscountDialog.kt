package dialog

/**
 * The recall offer when the store has no 30-day trial: the yearly plan at its discount price
 * ([title] names it), bought in purchase mode 3.
 */
class DiscountDialog : OfferDialog() {
    override val offerTag: String = "yearlybase"
    override val purchaseMode: Int = 3
}
