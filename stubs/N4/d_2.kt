// A stand-in for an obfuscated library helper type (package N4 in the app's build) that a document
// is opened with, because it exists in no served library: a plain marker.
package N4

open class d_2
