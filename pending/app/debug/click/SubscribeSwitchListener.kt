/*
 * Handles the debug switch that turns in-app purchase debugging on or off. Each toggle sets the
 * flag on the IapRepo instance, stores it in preferences, tells the repo its state changed, and
 * then enables or disables the host's subscription debug controls so they can be used only while
 * debugging is on.
 */
package app.debug.click

import android.widget.CompoundButton
import androidx.fragment.app.FragmentActivity
import app.iap.IapRepo
import app.fileutil.PrefsManager

class SubscribeSwitchListener(
    val activity: FragmentActivity,
    val host: FragmentHost
) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        var iapManager = IapRepo.getInstance(activity)
        iapManager.iapDebugEnabled = isChecked
        // The value is also written to preferences under "iap_pb_iod" before the change is
        // announced, so the flag and the stored value both hold the new state by the time
        // notifyStateChanged runs.
        PrefsManager.putBoolean2(PrefsManager.factory.get(iapManager.context), "iap_pb_iod", isChecked)
        iapManager.notifyStateChanged()
        // These calls change no setting; they only make each control usable or not, matching
        // isChecked.
        host.scIsSub.setEnabled(isChecked)
        host.scIsSupportSub.setEnabled(isChecked)
        host.scIsSubTvBigSize.setEnabled(isChecked)
        host.scIsSubNewUser.setEnabled(isChecked)
        host.scIsSupportSubGuide.setEnabled(isChecked)
        host.scIsSubGuideViewPlan2.setEnabled(isChecked)
        host.rgSubGuidePlan.setEnabled(isChecked)
        host.scIsSubShareNew.setEnabled(isChecked)
        host.scIsSubGuideSecond.setEnabled(isChecked)
        host.scIsSimulateSub.setEnabled(isChecked)
        host.scIsLongPrice.setEnabled(isChecked)

        host.rgSub2PlanLAnima.setEnabled(isChecked)
        host.rgGuideStyle.setEnabled(isChecked)
        host.rgCompressStyle.setEnabled(isChecked)
        host.rgSplashTm.setEnabled(isChecked)
        host.etSplashTmValue.setEnabled(isChecked)
    }
}
