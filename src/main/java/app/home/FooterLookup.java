/*
 * Returns a home fragment view when invoked, calling the fragment's findView on each call. Kind 0
 * returns a ViewGroup and any other kind returns a second view untyped.
 */
package app.home;

import android.view.ViewGroup;

import app.function.NoArgFunction;

public final class FooterLookup implements NoArgFunction {
    public final int kind;
    public final HomeFragment host;

    public FooterLookup(int kind, HomeFragment homeFragment) {
        this.kind = kind;
        this.host = homeFragment;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return (ViewGroup) this.host.findView(2131362874);
            default:
                return this.host.findView(2131362952);
        }
    }
}
