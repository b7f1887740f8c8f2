// A stand-in for the ad-manager library's full-screen ad callback (its name in the app's build:
// adevents.AdCallbackAdapter), because that library is not part of this build; no full-screen ad
// is ever shown here, so these are called only by the app's own code.
package adevents

/** Told what happens around a full-screen ad; every event is optional. */
abstract class AdCallbackAdapter {
    /** The ad starts showing; [isIronSource] tells an ad of that mediation network. */
    open fun onAdShowing(isIronSource: Boolean) {}

    /** Whether the ad could be shown ([shown] false: it failed to show). */
    open fun onAdShown(shown: Boolean) {}

    /** The ad's effects on the screen are to be undone. */
    open fun onReset() {}

    open fun onAdClose() {}
}
