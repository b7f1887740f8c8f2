package wiring;

import inject.InstanceSource;

/**
 * Wraps a source of the component graph under a binding id; the graph wraps each handler, clock
 * and dispatcher source this way (id 11) so that it can be handed on lazily. It provides what its
 * source provides.
 */
public final class SwitchingSource implements InstanceSource {
    private final InstanceSource source;
    private final int kind;

    public SwitchingSource(InstanceSource source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    public Object provide() {
        return source.provide();
    }
}
