/*
 * Resolves one of three home fragment views when invoked, calling the fragment's findView on every
 * call. Kind 0 returns a ViewGroup, kind 1 the AppBarLayout, and any other kind an untyped view.
 */
package app.home;

import android.view.ViewGroup;

import com.google.android.material.appbar.AppBarLayout;

import app.function.NoArgFunction;

public final class AppBarLookup implements NoArgFunction {
    public final int kind;
    public final HomeFragment host;

    public AppBarLookup(int kind, HomeFragment homeFragment) {
        this.kind = kind;
        this.host = homeFragment;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return (ViewGroup) this.host.findView(2131362875);
            case 1:
                return (AppBarLayout) this.host.findView(2131361909);
            default:
                return this.host.findView(2131362471);
        }
    }
}
