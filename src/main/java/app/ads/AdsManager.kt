package app.ads

/**
 * The app's ads manager, one for the process. The consent check asks for it first, so that it
 * stands before the consent status is read.
 */
class AdsManager private constructor() {

    companion object {
        @Volatile
        private var instance: AdsManager? = null

        @JvmStatic
        fun getInstance(): AdsManager =
            instance ?: synchronized(this) { instance ?: AdsManager().also { instance = it } }
    }
}
