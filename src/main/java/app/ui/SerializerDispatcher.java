/*
 * Acts as a one-argument function whose behaviour is chosen by kind. Kind 0 treats target as a
 * list of t0.W_2 children and places each one at a running offset in the given scope. Kinds 1 to
 * 4, and any other kind, forward target and the argument to static helpers of
 * kotlinx.serialization classes.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder;
import kotlinx.serialization.descriptors.SerialDescriptorImpl;
import kotlinx.serialization.internal.ObjectSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.TripleSerializer;
import kotlinx.serialization.modules.SerializersModuleCollector;

public final class SerializerDispatcher implements W1.c_2 {
    public final int kind;
    public final Object target;

    public SerializerDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(final Object o) {
        switch (this.kind) {
            case 0:
                final t0.V_2 scope = (t0.V_2) o;
                int offset = 0;
                for (final t0.W_2 child : (ArrayList<t0.W_2>) this.target) {
                    t0.V_2.f(scope, child, 0, offset);
                    // Offsets accumulate each child's c, so children with c of 10, 20 and 5 are
                    // placed at 0, 10 and 30.
                    offset += child.c;
                }
                return J1.H_2.a;
            case 1:
                // The (int) cast unboxes an Integer argument; any other type throws
                // ClassCastException, and null throws NullPointerException.
                return SerialDescriptorImpl.b((SerialDescriptorImpl) this.target, (int) o);
            case 2:
                return ObjectSerializer.a((ObjectSerializer) this.target, (ClassSerialDescriptorBuilder) o);
            case 3:
                return PluginGeneratedSerialDescriptor.a((PluginGeneratedSerialDescriptor) this.target, (int) o);
            case 4:
                return TripleSerializer.a((TripleSerializer) this.target, (ClassSerialDescriptorBuilder) o);
            default:
                return SerializersModuleCollector.DefaultImpls.a((KSerializer) this.target, (List) o);
        }
    }
}
