/*
 * Wraps another no-argument function so it runs only for its effect: the delegate's return value
 * is dropped and Unit is returned instead.
 */
package app.share;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class FunctionCallInvoker implements Function0<Object> {
    public final Function0<Object> delegate;
    public final int kind;

    public FunctionCallInvoker(Function0<Object> delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Function0<Object> noArgFunction = this.delegate;
        // Every kind takes the same path, so the value of kind never changes what happens or what
        // is returned.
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
