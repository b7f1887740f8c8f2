// Stand-in for an obfuscated library class, because the library it belongs to is not named by
// any line: an owner holding view e, and its part c that animation updates reach it through.
package j

import android.view.View

class s_2(@JvmField val e: View) {
    class c(@JvmField val `this$0`: s_2)
}
