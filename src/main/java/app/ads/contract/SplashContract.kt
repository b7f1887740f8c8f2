/*
 * Marker contract for splash ads; it adds nothing beyond AdContract.
 */
package app.ads.contract

interface SplashContract:AdContract
