// A stand-in for obfuscated library types (package Q4 in the app's build) that a document is
// opened with, because they exist in no served library: plain markers for the area (i_2) and the
// upgrade check (b).
package Q4

open class i_2

open class b
