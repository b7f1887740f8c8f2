// A stand-in for an internal parcel class of ML Kit text recognition (one recognised line), because
// its obfuscated internals are in no served jar: it carries no recognised text.
package com.google.android.gms.internal.mlkit_vision_text_common

class zzpc
