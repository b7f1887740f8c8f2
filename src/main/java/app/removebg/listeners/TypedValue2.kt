/*
 * Pairs an Int type with a nullable value of any type.
 */
package app.removebg.listeners

class TypedValue2(val type: Int, val value: Any?)
