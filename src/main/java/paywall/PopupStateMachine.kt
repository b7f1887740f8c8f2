package paywall

/** Which leave-offer the paywall shows: the 30-day trial recall offer (NEW) or the discount (OLD). */
enum class PopupStateMachine { NEW, OLD }
