package defaults

import android.os.Build

/**
 * What the device's system offers when the user picks a default app: stock Android from 9 on
 * shows an "Always" choice.
 */
object DeviceRom {
    @JvmStatic
    fun hasAlwaysOption(): Boolean = Build.VERSION.SDK_INT >= 28
}
