/*
 * Binds an indicator index, the list of instances and three state objects into a no-argument
 * callback. invoke passes all five, in the same order, to the selection handler for kind 0 or to
 * the edit handler for any other kind.
 */
package fun.harshit.keelmoney.markets.ui;

import functions.NoArgFunction;
import runtime.IntStateHolder;
import runtime.MutableState2;

import java.util.List;

public final class IndicatorActionCall implements NoArgFunction {
    // Selects which indicator action the call is forwarded to.
    public final int kind;
    /**
     * This class does not check the index against the size of instances; it hands the index on
     * unchanged.
     */
    public final int index;
    public final List instances;
    public final IntStateHolder selection;
    public final MutableState2 editing;
    public final MutableState2 draft;

    public IndicatorActionCall(int index, List instances, IntStateHolder selection, MutableState2 editing, MutableState2 draft, int kind) {
        this.kind = kind;
        this.index = index;
        this.instances = instances;
        this.selection = selection;
        this.editing = editing;
        this.draft = draft;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                {
                    List instances = this.instances;
                    IntStateHolder selection = this.selection;
                    return MarketsKt$IndicatorManager$2$1.selectIndicator(index, instances, selection, editing, draft);
                }
            // Both branches get the same arguments, so kind changes only which handler runs.
            default:
                {
                    List instances = this.instances;
                    IntStateHolder selection = this.selection;
                    return MarketsKt$IndicatorManager$2$1$1$13$2.startEdit(index, instances, selection, editing, draft);
                }
        }
    }
}
