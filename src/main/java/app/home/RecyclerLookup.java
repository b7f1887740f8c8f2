package app.home;

import androidx.recyclerview.widget.RecyclerView;

import app.function.NoArgFunction;

/**
 * Kind picks which host view is returned. Only kind 0 is cast to RecyclerView.
 */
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
                return (RecyclerView) this.host.findView(2131362370);
            case 1:
                return this.host.findView(2131362708);
            default:
                return this.host.findView(2131362099);
        }
    }
}
