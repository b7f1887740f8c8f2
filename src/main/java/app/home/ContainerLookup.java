/*
 * Resolves one of four home fragment views when invoked, calling the fragment's findView on every
 * call. Kind 0 and every kind above 2 return a ViewGroup; the latter is the view for
 * R.id.ll_doc_top_bar. Kinds 1 and 2 return an untyped view.
 */
package app.home;

import android.view.ViewGroup;

import app.function.NoArgFunction;
import zalrorio.scan.pdf.scanner.free.R;

public final class ContainerLookup implements NoArgFunction {
    public final int kind;
    public final HomeFragment host;

    public ContainerLookup(int kind, HomeFragment homeFragment) {
        this.kind = kind;
        this.host = homeFragment;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return (ViewGroup) this.host.findView(2131362873);
            case 1:
                return this.host.findView(2131362785);
            case 2:
                return this.host.findView(2131362954);
            default:
                return (ViewGroup) this.host.findView(R.id.ll_doc_top_bar);
        }
    }
}
