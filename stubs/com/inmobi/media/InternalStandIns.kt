// A stand-in for internal classes of the InMobi ads SDK (their obfuscated names in the app's build),
// because the SDK is not part of this build: the app's shared dispatchers call these classes' steps,
// which do nothing here, as no ad is ever loaded or shown.
package com.inmobi.media

/** An SDK step holder; its steps do nothing here. */
open class A0_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class A_2 {
    companion object {
        @JvmStatic fun b(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class Ab_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
        @JvmStatic fun b(vararg args: Any?) {}
    }
}

/** An SDK object the app only passes around. */
open class B0_2

/** An SDK object the app only passes around. */
open class Cc_2

/** An SDK step holder; its steps do nothing here. */
open class D8_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class E1_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class E6 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
        @JvmStatic fun b(vararg args: Any?) {}
    }
}

/** An SDK object the app only passes around. */
open class F6_2

/** An SDK step holder; its steps do nothing here. */
open class F_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class G1_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class H7 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class Hd_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK object the app only passes around. */
open class I_2

/** An SDK step holder; its steps do nothing here. */
open class Ia_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK object the app only passes around. */
open class Ib_2

/** An SDK step holder; its steps do nothing here. */
open class J4_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class J6_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class K0_2 {
    companion object {
        @JvmStatic fun b(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class L3_2 {
    companion object {
        @JvmStatic fun N(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class M1_2 {
    companion object {
        @JvmStatic fun d(vararg args: Any?) {}
        @JvmStatic fun e(vararg args: Any?) {}
        @JvmStatic fun f(vararg args: Any?) {}
        @JvmStatic fun g(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class Ma_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class O4_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class P0_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
        @JvmStatic fun b(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class Pd_2 {
    companion object {
        @JvmStatic fun c(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class R1_2 {
    companion object {
        @JvmStatic fun x(vararg args: Any?) {}
        @JvmStatic fun y(vararg args: Any?) {}
        @JvmStatic fun z(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class S0_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
        @JvmStatic fun b(vararg args: Any?) {}
        @JvmStatic fun c(vararg args: Any?) {}
        @JvmStatic fun e(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class T7_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
        @JvmStatic fun b(vararg args: Any?) {}
    }
}

/** An SDK object the app only passes around. */
open class Td_2

/** An SDK object the app only passes around. */
open class Te_2

/** An SDK step holder; its steps do nothing here. */
open class U3_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
        @JvmStatic fun b(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class W9_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class Y1_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK object the app only passes around. */
open class Y3_2

/** An SDK object the app only passes around. */
open class Y6_2

/** An SDK step holder; its steps do nothing here. */
open class Ya_2 {
    companion object {
        @JvmStatic fun b(vararg args: Any?) {}
    }
}

/** An SDK object the app only passes around. */
open class Yd

/** An SDK step holder; its steps do nothing here. */
open class b1_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class c1 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK object the app only passes around. */
open class c9_2

/** An SDK step holder; its steps do nothing here. */
open class d0_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK object the app only passes around. */
open class d2_2

/** An SDK object the app only passes around. */
open class d_2

/** An SDK step holder; its steps do nothing here. */
open class e3_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class e9_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class ec_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
        @JvmStatic fun b(vararg args: Any?) {}
        @JvmStatic fun c(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class f0_2 {
    companion object {
        @JvmStatic fun b(vararg args: Any?) {}
    }
}

/** An SDK object the app only passes around. */
open class f1_2

/** An SDK object the app only passes around. */
open class f2_2

/** An SDK step holder; its steps do nothing here. */
open class f7_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class g1_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK object the app only passes around. */
open class h_2

/** An SDK object the app only passes around. */
open class i8_2

/** An SDK step holder; its steps do nothing here. */
open class j5_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK object the app only passes around. */
open class k_2

/** An SDK step holder; its steps do nothing here. */
open class kc_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
        @JvmStatic fun b(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class kf_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK object the app only passes around. */
open class l2_2

/** An SDK step holder; its steps do nothing here. */
open class l9_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
        @JvmStatic fun b(vararg args: Any?) {}
    }
}

/** An SDK object the app only passes around. */
open class lc_2

/** An SDK object the app only passes around. */
open class lf_2

/** An SDK step holder; its steps do nothing here. */
open class m6_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
        @JvmStatic fun b(vararg args: Any?) {}
        @JvmStatic fun c(vararg args: Any?) {}
        @JvmStatic fun e(vararg args: Any?) {}
    }
}

/** An SDK object the app only passes around. */
open class nb_2

/** An SDK step holder; its steps do nothing here. */
open class o6_2 {
    companion object {
        @JvmStatic fun B(vararg args: Any?) {}
        @JvmStatic fun x(vararg args: Any?) {}
        @JvmStatic fun z(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class ob {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK object the app only passes around. */
open class pb_2

/** An SDK step holder; its steps do nothing here. */
open class q8_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class r2_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class r3 {
    companion object {
        @JvmStatic fun b(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class s8_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class s_2 {
    companion object {
        @JvmStatic fun b(vararg args: Any?) {}
        @JvmStatic fun d(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class se_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class t1_2 {
    companion object {
        @JvmStatic fun b(vararg args: Any?) {}
    }
}

/** An SDK object the app only passes around. */
open class tf_2

/** An SDK step holder; its steps do nothing here. */
open class ub_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
        @JvmStatic fun b(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class v6_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
        @JvmStatic fun b(vararg args: Any?) {}
        @JvmStatic fun c(vararg args: Any?) {}
        @JvmStatic fun d(vararg args: Any?) {}
        @JvmStatic fun f(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class we_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
        @JvmStatic fun b(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class x1_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK step holder; its steps do nothing here. */
open class x2_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK object the app only passes around. */
open class z5_2

/** An SDK step holder; its steps do nothing here. */
open class z6_2 {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK object the app only passes around. */
open class za_2

/** An SDK step holder; its steps do nothing here. */
open class V8_2 {
    companion object {
        @JvmStatic fun B(vararg args: Any?) {}
        @JvmStatic fun C(vararg args: Any?) {}
        @JvmStatic fun y(vararg args: Any?) {}
        @JvmStatic fun z(vararg args: Any?) {}
    }
}
