// A stand-in for an obfuscated media3-ui internal (a track entry that the track comparators
// order), because no served media3 jar has this name: two counts (a, b) and two labels (c, d).
package androidx.media3.ui.b

class b_2(@JvmField val a: Int, @JvmField val b: Int, @JvmField val c: String, @JvmField val d: String)
