/*
 * Looks up a home fragment view on each invoke through the fragment's findView. Kind 0 returns the
 * view for R.id.rcv_home_list as a RecyclerView, kind 1 an untyped view, and any other kind the
 * view for R.id.tv_doc_selected_title, also untyped.
 */
package app.home;

import androidx.recyclerview.widget.RecyclerView;

import app.function.NoArgFunction;
import zalrorio.scan.pdf.scanner.free.R;

public final class RecyclerLookup implements NoArgFunction {
    public final int kind;
    public final HomeFragment host;

    public RecyclerLookup(int kind, HomeFragment homeFragment) {
        this.kind = kind;
        this.host = homeFragment;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return (RecyclerView) this.host.findView(R.id.rcv_home_list);
            case 1:
                return this.host.findView(2131362708);
            default:
                return this.host.findView(R.id.tv_doc_selected_title);
        }
    }
}
