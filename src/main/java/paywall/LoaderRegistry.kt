package paywall

/**
 * One page of a paywall's feature carousel: its [type] (1 an animation, 3 a picture; any other
 * type shows nothing and stops the auto-scroll there) and what it shows ([content]).
 */
class LoaderRegistry(@JvmField val type: Int = 0, @JvmField val content: AdChoices? = null)
