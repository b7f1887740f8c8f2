/*
 * Fetches one of four home fragment views on each invoke through the fragment's findView. Kinds 0
 * to 2 return untyped views, so callers cast them. Every kind above 2 returns the view for
 * R.id.iv_doc_select_all as an AppCompatImageView.
 */
package app.home;

import androidx.appcompat.widget.AppCompatImageView;

import app.function.NoArgFunction;
import zalrorio.scan.pdf.scanner.free.R;

public final class ImageLookup implements NoArgFunction {
    public final int kind;
    public final HomeFragment host;

    public ImageLookup(int kind, HomeFragment homeFragment) {
        this.kind = kind;
        this.host = homeFragment;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return this.host.findView(2131362953);
            case 1:
                return this.host.findView(2131362692);
            case 2:
                return this.host.findView(2131362664);
            default:
                return (AppCompatImageView) this.host.findView(R.id.iv_doc_select_all);
        }
    }
}
