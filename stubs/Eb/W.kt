// A stand-in for a collection helper of a library the app's build bundled under the obfuscated
// name Eb.W (in no served jar): it copies a list; the one caller drops the copy.
@file:JvmName("ListCopy")
package Eb

fun <T> List<T>.W(): List<T> = ArrayList(this)
