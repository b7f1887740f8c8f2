/*
 * Works either as a view lookup on the home fragment or, for kind 1, as an action that opens the
 * tools screen and logs the click.
 */
package app.home;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import kotlin.Unit;

import app.function.NoArgFunction;

import app.media.DispatchHandler;

import zalrorio.scan.pdf.scanner.free.main.tools.ToolsActivity;

/**
 * Kinds 0 and above 1 are lookups, but kind 1 is an action that returns Unit.
 */
public final class ToolsLookup implements NoArgFunction {
    public final int kind;
    public final HomeFragment host;

    public ToolsLookup(int kind, HomeFragment homeFragment) {
        this.kind = kind;
        this.host = homeFragment;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return this.host.findView(2131362079);
            case 1:
                {
                    // The fragment may have no activity; in that case no screen starts, but the
                    // click is still logged.
                    Activity it = this.host.getActivity();
                    if (it != null) {
                        int state = ToolsActivity.companionState;
                        it.startActivity(new Intent(it, ToolsActivity.class));
                    }
                    // The fragment's document count tag goes in with the fixed home_tools_click_
                    // and _more parts, so the logged event varies with that tag.
                    DispatchHandler.logConcat3("home_tools_click_", this.host.getDocCountTag(), "_more", "log", "home");
                    // Unit tells the caller that this kind returns no value.
                    return Unit.INSTANCE;
                }
            default:
                return (TextView) this.host.findView(2131364028);
        }
    }
}
