/*
 * Marker contract for ads that adds no members to BaseContract.
 */
package app.ads.contract

interface AdContract : BaseContract
