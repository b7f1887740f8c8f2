package app.share;

import functions.NoArgFunction;
import runtime.Unit;

public final class FunctionCallInvoker implements NoArgFunction {
    public final NoArgFunction delegate;
    public final int kind;

    public FunctionCallInvoker(NoArgFunction delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override // functions.NoArgFunction
    public final Object invoke() {
        NoArgFunction noArgFunction = this.delegate;
        switch (kind) {
            case 0:
                noArgFunction.invoke();
                return Unit.INSTANCE;
            default:
                noArgFunction.invoke();
                return Unit.INSTANCE;
        }
    }
}
