/*
 * Pairs a creation time with an Int from value, compared by value.
 */
package signature

data class SignaturePathInfo(val createTime: Long, val from: Int)
