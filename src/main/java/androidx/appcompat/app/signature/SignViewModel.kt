package androidx.appcompat.app.signature

/**
 * One signature placed on a scanned page (AiFile.signViewModel): its view's scale limits (a, b),
 * margins (c to f), bounds (g to j), pivot, translation, rotation and scale (k to q), target size
 * (r, s), touch margin (t), the stored signature's path (w) and a picture's tint (x).
 */
class SignViewModel {
    var a = 1f
    var b = 1f
    var c = 0
    var d = 0
    var e = 0
    var f = 0
    var g = 0
    var h = 0
    var i = 0
    var j = 0
    var k = 0f
    var l = 0f
    var m = 0f
    var n = 0f
    var o = 0f
    var p = 1f
    var q = 1f
    var r = 0
    var s = 0
    var t = 0
    var w: String? = null
    var x: PathImageInfo? = null
}
