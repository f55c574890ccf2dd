/*
 * Adapts a two-argument composer callback to one of two renderers chosen by $type. Type 0 treats
 * the slots as an event item and a no-argument action for the event extras, and any other type
 * treats both as strings for a labelled block.
 */
package fun.harshit.keelmoney.insights;

import functions.NoArgFunction;
import functions.TwoArgFunction;

import runtime.Composer2;

public final class IndexedInvoker implements TwoArgFunction {
    public final int $type;
    public final Object first;
    public final Object second;
    public final int index;

    /**
     * The parameter order (first, index, type, second) differs from the field order, so check
     * positions carefully when constructing.
     */
    public IndexedInvoker(Object first, int index, int type, Object second) {
        this.$type = type;
        this.first = first;
        this.second = second;
        this.index = index;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        int $type = this.$type;
        Composer2 composer2 = (Composer2) composer;
        int index = (Integer) changed;
        switch ($type) {
            case 0:
                return InsightsEventsKt.eventExtrasContent((EventItem) this.first, (NoArgFunction) this.second, this.index, composer2, index);
            default:
                return InsightsEventsKt.labeledContent((String) this.first, (String) this.second, this.index, composer2, index);
        }
    }
}
