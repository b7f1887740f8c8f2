/*
 * Process-wide mutable premium flag; ExceedCardController reads it to hide the exceed card.
 */
package app.limit

object PremiumState{
    var premiumUnlocked: Boolean = false
}
