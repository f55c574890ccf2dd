/*
 * Packs an index and four untyped objects into a no-argument callback for three actions: a
 * visible-count update, removing an indicator instance and deleting a plot panel. invoke casts the
 * objects to the types of the chosen branch and forwards them. The index goes first for kind 0 and
 * last for the other kinds.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.MarketsStore;
import fun.harshit.keelmoney.markets.data.Inst;
import fun.harshit.keelmoney.markets.data.PDash;
import fun.harshit.keelmoney.markets.data.PPanel;
import functions.NoArgFunction;
import functions.OneArgFunction;
import runtime.IntStateHolder;
import runtime.MutableState2;
import app.ui.KeyedHandlers;
import app.ui.MessageBannerState;

import java.util.List;

public final class MultiStateAction implements NoArgFunction {
    // Selects the action; the types of the object fields depend on it.
    public final int kind;
    public final int index;
    public final Object source;
    public final Object detail;
    public final Object target;
    public final Object state;

    /**
     * This typed constructor sets kind to 0, so it always builds the visible-count action, and its
     * parameter types match the casts in case 0.
     */
    public MultiStateAction(int index, MarketsStore source, String detail, IntStateHolder target, IntStateHolder state) {
        kind = 0;
        this.index = index;
        this.source = source;
        this.detail = detail;
        this.target = target;
        this.state = state;
    }

    /**
     * Untyped constructor for the other kinds. The caller must supply objects that pass the casts
     * of the chosen branch, because a wrong type only fails with ClassCastException at invoke
     * time.
     */
    public MultiStateAction(Object source, Object detail, Object target, Object state, int index, int kind) {
        this.kind = kind;
        this.source = source;
        this.detail = detail;
        this.target = target;
        this.state = state;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                {
                    MarketsStore source = (MarketsStore) this.source;
                    String detail = (String) this.detail;
                    return MarketsKt$ChartPanel$4$8$2.setVisibleCount(index, source, detail, (IntStateHolder) this.target, (IntStateHolder) state);
                }
            case 1:
                {
                    OneArgFunction detail = (OneArgFunction) this.detail;
                    MessageBannerState target = (MessageBannerState) this.target;
                    return MarketsKt$IndicatorManager$2$1$1$13$2.removeInstance((List) this.source, detail, target, (Inst) state, index);
                }
            // Any kind except 0 and 1 is treated as a panel delete.
            default:
                {
                    PPanel target = (PPanel) this.target;
                    return PlotUiKt$PlotHome$2$1$renderPanel$1.deletePanel((PDash) this.source, (KeyedHandlers) this.detail, target, (MutableState2) state, index);
                }
        }
    }
}
