// A stand-in for the myTarget ad SDK's callback of an ad-context load (an obfuscated class in the
// app's build), because that SDK is not part of this build: it holds the loader, the request and
// the context; the loader's stand-in never loads, so it is never called.
package app.adcallback

import android.content.Context
import com.my.target.H_2
import com.my.target.T

class ContextLoadCallback(@JvmField val loader: T, @JvmField val request: H_2, @JvmField val context: Context)
