// A stand-in for the Pangle ad SDK's video surface (an obfuscated class of that SDK), because the
// SDK is not part of this build: only its type, a surface callback; no ad video is ever played.
package com.bykv.vk.openvk.rk.rk.rk.lG

import android.view.SurfaceHolder

/** The ad video view's surface callback. */
interface aAs : SurfaceHolder.Callback
