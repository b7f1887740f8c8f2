package paywall

/**
 * What a carousel page shows: its caption ([textRes]), a picture ([imageRes], 0 for none), and an
 * animation from the assets ([animationJson], with its pictures in [animationImages]).
 */
class AdChoices(
    @JvmField val textRes: Int,
    @JvmField val imageRes: Int,
    @JvmField val animationJson: String,
    @JvmField val animationImages: String,
)
