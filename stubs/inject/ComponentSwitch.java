// A stand-in for a class of Play Core's asset-pack delivery component (its Dagger graph), which the
// app's build bundled under this name; Play Core is not on Maven Central, and no asset pack is
// delivered here.
package inject;

import android.content.ComponentName;
import android.content.pm.PackageManager;

/** Switches a component of the app's manifest on. */
public final class ComponentSwitch {

    private ComponentSwitch() {
    }

    public static void enable(PackageManager packageManager, ComponentName component) {
        packageManager.setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}
