package app.ads.contract

/**
 * The root of the ad screens' contracts.
 */
interface BaseContract
