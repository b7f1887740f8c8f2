/*
 * A single shared ComponentFactory whose create call collects every a_2.a_3 component the
 * container holds into a set and builds one a_2 from that set.
 */
package app.vision.common;

import com.google.mlkit.vision.common.internal.a_2;

import components.ComponentContainer;
import components.ComponentFactory;

import java.util.Set;

public final class ComponentRegistrar2 implements ComponentFactory {

    public static final ComponentRegistrar2 INSTANCE;

    static {
        ComponentRegistrar2 componentRegistrar2 = new ComponentRegistrar2();
        INSTANCE = componentRegistrar2;
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        Set providers = componentContainer.setOf(a_2.a_3.class);
        return new a_2(providers);
    }

}
