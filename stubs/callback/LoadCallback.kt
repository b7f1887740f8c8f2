// A stand-in for the ad-manager library's app-open load listener type (its name in the app's
// build: callback.LoadCallback), because that library is not part of this build: the app only
// keeps a slot for one, and no load result is ever delivered through it.
package callback

/** Would hear how an app-open ad load ended. */
interface LoadCallback
