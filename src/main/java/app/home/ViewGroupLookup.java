/*
 * Fetches a home fragment view through its findView when invoked. Kind 0 returns one view untyped,
 * and any other kind returns the view for R.id.ll_doc_select_bar as a ViewGroup.
 */
package app.home;

import android.view.ViewGroup;

import app.function.NoArgFunction;
import zalrorio.scan.pdf.scanner.free.R;

public final class ViewGroupLookup implements NoArgFunction {
    public final int kind;
    public final HomeFragment host;

    public ViewGroupLookup(int kind, HomeFragment homeFragment) {
        this.kind = kind;
        this.host = homeFragment;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return this.host.findView(2131362930);
            default:
                return (ViewGroup) this.host.findView(R.id.ll_doc_select_bar);
        }
    }
}
