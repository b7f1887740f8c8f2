// Stand-in for the InMobi ad SDK's internal classes (obfuscated names) that the app's task and
// click dispatchers hand work to, because the SDK is not served and its internals have no public
// form. Only the called names exist; every call does nothing, so no ad is ever requested or shown.
package com.inmobi.media

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class A0_2 {
    companion object {
        @JvmStatic fun a(p0: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class A_2 {
    companion object {
        @JvmStatic fun b(p0: Any?, p1: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class Ab_2 {
    companion object {
        @JvmStatic fun a(p0: Any?) {}
        @JvmStatic fun b(p0: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class B0_2

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class b1_2 {
    companion object {
        @JvmStatic fun a(p0: Any?, p1: Any?, p2: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class c1 {
    companion object {
        @JvmStatic fun a(p0: Any?) {}
        @JvmStatic fun a(p0: Any?, p1: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class c9_2

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class Cc_2

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class d0_2 {
    companion object {
        @JvmStatic fun a(p0: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class d2_2

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class D8_2 {
    companion object {
        @JvmStatic fun a(p0: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class d_2

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class E1_2 {
    companion object {
        @JvmStatic fun a(p0: Any?, p1: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class e3_2 {
    companion object {
        @JvmStatic fun a(p0: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class E6 {
    companion object {
        @JvmStatic fun a(p0: Any?) {}
        @JvmStatic fun a(p0: Any?, p1: Any?) {}
        @JvmStatic fun b(p0: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class e9_2 {
    companion object {
        @JvmStatic fun a(p0: Any?, p1: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class ec_2 {
    companion object {
        @JvmStatic fun a(p0: Any?) {}
        @JvmStatic fun b(p0: Any?, p1: Any?) {}
        @JvmStatic fun c(p0: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class f0_2 {
    companion object {
        @JvmStatic fun b(p0: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class f1_2

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class f2_2

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class F6_2

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class f7_2 {
    companion object {
        @JvmStatic fun a(p0: Any?, p1: Any?) {}
        @JvmStatic fun a(p0: Any?, p1: Any?, p2: Any?, p3: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class F_2 {
    companion object {
        @JvmStatic fun a(p0: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class G1_2 {
    companion object {
        @JvmStatic fun a(p0: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class g1_2 {
    companion object {
        @JvmStatic fun a(p0: Any?, p1: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class H7 {
    companion object {
        @JvmStatic fun a(p0: Any?, p1: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class h_2

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class Hd_2 {
    companion object {
        @JvmStatic fun a(p0: Any?, p1: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class i8_2

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class I_2

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class Ia_2 {
    companion object {
        @JvmStatic fun a(p0: Any?, p1: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class Ib_2

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class J4_2 {
    companion object {
        @JvmStatic fun a(p0: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class j5_2 {
    companion object {
        @JvmStatic fun a(p0: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class J6_2 {
    companion object {
        @JvmStatic fun a(p0: Any?, p1: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class K0_2 {
    companion object {
        @JvmStatic fun b(p0: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class k_2

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class kc_2 {
    companion object {
        @JvmStatic fun a(p0: Any?, p1: Any?, p2: Any?, p3: Any?) {}
        @JvmStatic fun b(p0: Any?, p1: Any?, p2: Any?, p3: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class kf_2 {
    companion object {
        @JvmStatic fun a(p0: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class l2_2

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class L3_2 {
    companion object {
        @JvmStatic fun N() {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class l9_2 {
    companion object {
        @JvmStatic fun a(p0: Any?, p1: Any?) {}
        @JvmStatic fun b(p0: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class lc_2

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class lf_2

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class M1_2 {
    companion object {
        @JvmStatic fun d(p0: Any?) {}
        @JvmStatic fun e(p0: Any?) {}
        @JvmStatic fun f(p0: Any?) {}
        @JvmStatic fun g(p0: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class m6_2 {
    companion object {
        @JvmStatic fun a(p0: Any?, p1: Any?) {}
        @JvmStatic fun a(p0: Any?, p1: Any?, p2: Any?) {}
        @JvmStatic fun b(p0: Any?) {}
        @JvmStatic fun c(p0: Any?) {}
        @JvmStatic fun e(p0: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class Ma_2 {
    companion object {
        @JvmStatic fun a(p0: Any?, p1: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class nb_2

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class O4_2 {
    companion object {
        @JvmStatic fun a(p0: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class o6_2 {
    companion object {
        @JvmStatic fun B(p0: Any?) {}
        @JvmStatic fun x(p0: Any?, p1: Any?) {}
        @JvmStatic fun z(p0: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class ob {
    companion object {
        @JvmStatic fun a(p0: Any?, p1: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class P0_2 {
    companion object {
        @JvmStatic fun a(p0: Any?, p1: Any?) {}
        @JvmStatic fun b(p0: Any?, p1: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class pb_2

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class Pd_2 {
    companion object {
        @JvmStatic fun c(p0: Any?, p1: Any?, p2: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class q8_2 {
    companion object {
        @JvmStatic fun a(p0: Any?, p1: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class Qa {
    companion object {
        @JvmStatic fun a(p0: Any?, p1: Any?, p2: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class R1_2 {
    companion object {
        @JvmStatic fun x(p0: Any?, p1: Any?) {}
        @JvmStatic fun y(p0: Any?, p1: Any?) {}
        @JvmStatic fun z(p0: Any?, p1: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class r2_2 {
    companion object {
        @JvmStatic fun a(p0: Any?, p1: Any?, p2: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class r3 {
    companion object {
        @JvmStatic fun b(p0: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class S0_2 {
    companion object {
        @JvmStatic fun a(p0: Any?, p1: Any?) {}
        @JvmStatic fun a(p0: Any?, p1: Any?, p2: Any?) {}
        @JvmStatic fun b(p0: Any?, p1: Any?) {}
        @JvmStatic fun c(p0: Any?, p1: Any?) {}
        @JvmStatic fun e(p0: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class s8_2 {
    companion object {
        @JvmStatic fun a(p0: Any?, p1: Any?, p2: Any?, p3: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class s_2 {
    companion object {
        @JvmStatic fun b(p0: Any?, p1: Any?) {}
        @JvmStatic fun d(p0: Any?, p1: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class Se_2 {
    companion object {
        @JvmStatic fun b(p0: Any?, p1: Any?, p2: Any?, p3: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class se_2 {
    companion object {
        @JvmStatic fun a(p0: Any?, p1: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class t1_2 {
    companion object {
        @JvmStatic fun b(p0: Any?) {}
        @JvmStatic fun b(p0: Any?, p1: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class T7_2 {
    companion object {
        @JvmStatic fun a(p0: Any?) {}
        @JvmStatic fun b(p0: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class Td_2

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class Te_2

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class tf_2

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class U3_2 {
    companion object {
        @JvmStatic fun a(p0: Any?, p1: Any?) {}
        @JvmStatic fun b(p0: Any?, p1: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class ub_2 {
    companion object {
        @JvmStatic fun a(p0: Any?, p1: Any?) {}
        @JvmStatic fun b(p0: Any?, p1: Any?) {}
        @JvmStatic fun b(p0: Any?, p1: Any?, p2: Any?, p3: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class v6_2 {
    companion object {
        @JvmStatic fun a(p0: Any?) {}
        @JvmStatic fun a(p0: Any?, p1: Any?) {}
        @JvmStatic fun a(p0: Any?, p1: Any?, p2: Any?) {}
        @JvmStatic fun b(p0: Any?) {}
        @JvmStatic fun b(p0: Any?, p1: Any?) {}
        @JvmStatic fun c(p0: Any?) {}
        @JvmStatic fun c(p0: Any?, p1: Any?) {}
        @JvmStatic fun d(p0: Any?, p1: Any?, p2: Any?) {}
        @JvmStatic fun f(p0: Any?, p1: Any?, p2: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class V8_2 {
    companion object {
        @JvmStatic fun B(p0: Any?, p1: Any?) {}
        @JvmStatic fun C(p0: Any?, p1: Any?) {}
        @JvmStatic fun y(p0: Any?) {}
        @JvmStatic fun z(p0: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class W9_2 {
    companion object {
        @JvmStatic fun a(p0: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class we_2 {
    companion object {
        @JvmStatic fun a(p0: Any?) {}
        @JvmStatic fun a(p0: Any?, p1: Any?) {}
        @JvmStatic fun a(p0: Any?, p1: Any?, p2: Any?) {}
        @JvmStatic fun b(p0: Any?) {}
        @JvmStatic fun b(p0: Any?, p1: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class x1_2 {
    companion object {
        @JvmStatic fun a(p0: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class x2_2 {
    companion object {
        @JvmStatic fun a(p0: Any?, p1: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class Y1_2 {
    companion object {
        @JvmStatic fun a(p0: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class Y3_2

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class Y6_2

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class Ya_2 {
    companion object {
        @JvmStatic fun b(p0: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class Yd

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class z5_2

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class z6_2 {
    companion object {
        @JvmStatic fun a(p0: Any?, p1: Any?) {}
    }
}

/** Stand-in: an internal class of the InMobi ad SDK; its calls do nothing. */
class za_2

