/*
 * Defers an operand pick, an indicator selection, a dashboard deletion, a store submission or a
 * panel dataset choice until a no-argument invoke, storing the handler inputs in five fields.
 * Three constructors take the mode explicitly and differ only in which parameter lands in which
 * field; the fourth fixes mode 4. invoke narrows data, callback and state with casts chosen per
 * mode. A mismatch between the constructor's values and the mode therefore shows up as a
 * ClassCastException when invoke runs, not at construction.
 */
package fun.harshit.keelmoney.markets.ui;

import H1.a3;

import fun.harshit.keelmoney.markets.MarketsStore;
import fun.harshit.keelmoney.markets.data.PDash;
import fun.harshit.keelmoney.markets.data.PDs;
import fun.harshit.keelmoney.markets.data.PPanel;
import fun.harshit.keelmoney.markets.data.SrvInd;

import java.util.List;

public final class OperandDispatch implements W1.a_2 {

    /** Selects which handler {@link #invoke} forwards to. */
    public final int mode;

    public final L.j0 first;

    public final Object callback;

    public final L.j0 second;

    public final Object data;

    public final Object state;

    /**
     * Fixes mode 4. The five parameters reach emitOperand in the same order (first, callback,
     * second, data, state), with data cast back to L.j0 and state to L.g0_2.
     */
    public OperandDispatch(L.j0 first, W1.c_2 callback, L.j0 second, L.j0 data, L.g0_2 state) {
        this.mode = 4;
        this.first = first;
        this.callback = callback;
        this.second = second;
        this.data = data;
        this.state = state;
    }

    /**
     * Here callback must be an L.j0 and state an L.g0_2, which are exactly the casts modes 2 and 3
     * apply to those fields.
     */
    public OperandDispatch(Object data, L.j0 first, L.j0 second, L.j0 callback, L.g0_2 state, int mode) {
        this.mode = mode;
        this.data = data;
        this.first = first;
        this.second = second;
        this.callback = callback;
        this.state = state;
    }

    /**
     * Here state is an L.j0, matching modes 1 and 5, which both read state as an L.j0.
     */
    public OperandDispatch(Object data, Object callback, L.j0 first, L.j0 second, L.j0 state, int mode) {
        this.mode = mode;
        this.data = data;
        this.callback = callback;
        this.first = first;
        this.second = second;
        this.state = state;
    }

    /**
     * Places state third. For mode 6, invoke reads state as a PDs, callback as a PPanel and data
     * as an m2.c_2.
     */
    public OperandDispatch(Object data, Object callback, Object state, L.j0 first, L.j0 second, int mode) {
        this.mode = mode;
        this.data = data;
        this.callback = callback;
        this.state = state;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
return MarketsKt$IndicatorManager$2$1.confirmSelection((List) this.data, (W1.c_2) this.callback, (L.g0_2) this.state, this.first, this.second);
            case 1:
return PlotUiKt$PlotHome$13.deleteDashboard((PDash) this.data, (a3) this.callback, this.first, this.second, (L.j0) this.state);
            case 2:
return RuleBuilderKt$OperandPicker$1$2.selectIndicator((IndInfo) this.data, this.first, this.second, (L.j0) this.callback, (L.g0_2) this.state);
            case 3:
return RuleBuilderKt$OperandPicker$1$2.selectLibIndicator((SrvInd) this.data, this.first, this.second, (L.j0) this.callback, (L.g0_2) this.state);
            case 4:
return RuleBuilderKt$OperandPicker$1$2.emitOperand(this.first, (W1.c_2) this.callback, this.second, (L.j0) this.data, (L.g0_2) this.state);
            case 5:
return MarketsKt.submitToStore((MarketsStore) this.data, (String) this.callback, this.first, this.second, (L.j0) this.state);
            // Every mode not handled above, including negative values and values above 6, selects
            // the panel dataset handler.
            default:
return PlotUiKt.selectPanelDataset((m2.c_2) this.data, (PPanel) this.callback, (PDs) this.state, this.first, this.second);
        }
    }
}
