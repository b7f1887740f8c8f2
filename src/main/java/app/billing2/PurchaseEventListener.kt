package app.billing2

/** A listener of purchase events, kept by IapRepo. */
interface PurchaseEventListener
