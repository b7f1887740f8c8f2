// A stand-in for an obfuscated library type (package V3 in the app's build) that a document is
// opened with, because it exists in no served library: a plain marker.
package V3

open class a_2
