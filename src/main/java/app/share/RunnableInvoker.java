/*
 * Adapts the owner's pending Runnable to a Kotlin no-argument function that returns Unit.
 */
package app.share;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class RunnableInvoker implements Function0<Unit> {
    public final int kind;
    public final SharePDFHelper owner;

    public RunnableInvoker(SharePDFHelper owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        switch (kind) {
            case 0:
                // The action is read from owner.pendingAction on each call, not at construction,
                // so whatever is assigned there later is what runs; a null action makes the call a
                // no-op, and both kinds behave identically.
                Runnable runnable = owner.pendingAction;
                if (runnable != null) {
                    runnable.run();
                }
                return Unit.INSTANCE;
            default:
                Runnable runnable2 = owner.pendingAction;
                if (runnable2 != null) {
                    runnable2.run();
                }
                return Unit.INSTANCE;
        }
    }
}
