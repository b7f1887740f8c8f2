package app.ads

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * The ad console's config page: the ad sources chosen for each kind of ad (full screen, app open,
 * rewarded video, banner, card), as "[source,...]". [refresh] shows the current choice.
 */
class AdConfigFragment : Fragment() {
    private var configText: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val text = TextView(inflater.context)
        configText = text
        refresh()
        return text
    }

    override fun onDestroyView() {
        super.onDestroyView()
        configText = null
    }

    /** Shows the five configs; does nothing while the page has no view. */
    fun refresh() {
        configText?.text = "Full Config: $fullAdConfig\nAPP Open Config: $appOpenAdConfig\n" +
            "Reward Video Config: $rewardVideoAdConfig\nBanner Config: $bannerAdConfig\nCard Config: $cardAdConfig"
    }

    companion object {
        @JvmField var fullAdConfig: String = "[]"
        @JvmField var appOpenAdConfig: String = "[]"
        @JvmField var rewardVideoAdConfig: String = "[]"
        @JvmField var bannerAdConfig: String = "[]"
        @JvmField var cardAdConfig: String = "[]"
    }
}
