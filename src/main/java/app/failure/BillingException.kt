package app.failure

/** A billing call failed with the store's response [code]. */
class BillingException(@JvmField val code: Int, cause: Throwable?) : Exception("Billing error $code", cause)
