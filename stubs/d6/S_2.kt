// A stand-in for an internal interface of Google Analytics for Firebase (app measurement; its
// obfuscated name in the app's build), because that SDK is not part of this build.
package d6

import android.content.Context
import com.google.android.gms.common.util.Clock
import com.google.android.gms.measurement.internal.zzab
import com.google.android.gms.measurement.internal.zzfw
import com.google.android.gms.measurement.internal.zzhc

/** What a measurement component reaches: its context, clock, settings, logger and worker. */
interface S_2 {
    fun zza(): Context
    fun zzb(): Clock
    fun zzd(): zzab
    fun zzj(): zzfw
    fun zzl(): zzhc
}
