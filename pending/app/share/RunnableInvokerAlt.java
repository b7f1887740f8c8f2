package app.share;

import functions.NoArgFunction;
import runtime.Unit;

public final class RunnableInvokerAlt implements NoArgFunction {
    public final int kind;
    public final SharePDFHelper owner;

    public RunnableInvokerAlt(SharePDFHelper owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // functions.NoArgFunction
    public final Object invoke() {
        switch (kind) {
            case 0:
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
