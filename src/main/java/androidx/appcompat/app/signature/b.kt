package androidx.appcompat.app.signature

/**
 * The signature that a [signature.SignInfoState] places, paired there with its size and position
 * (SizeInfo). Its one user reads nothing of it yet, so it holds nothing.
 */
class b
