/*
 * The three Object fields and callback hold different types depending on which constructor built
 * the instance. invoke casts each field back to exactly the type that constructor stored. Branch 2
 * calls PlotUiKt.buildJsonSheet, branch 1 calls MarketBoardsKt.callSymbolAdder and branch 0 calls
 * MarketAlertsKt.indChooserComposable. The three constructors differ only in parameter types and
 * order, which is what lets overload resolution select the branch.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PDash;

import java.util.List;

// Shared composable lambda; the branch chosen by the constructor picks the target.
public final class PlotDispatch implements W1.e_2 {
    public final int branch;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public final J1.f_2 callback;
    public final int index;

    public PlotDispatch(PDash primary, List secondary, W1.c_2 tertiary, W1.a_2 callback, int index) {
        // The PDash-first signature sets branch 2, where primary holds a PDash, secondary a List
        // and tertiary a W1.c_2.
        this.branch = 2;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.callback = callback;
        this.index = index;
    }

    public PlotDispatch(String tertiary, W1.c_2 secondary, String primary, W1.e_2 callback, int index) {
        // Here primary and tertiary are both Strings and secondary holds the W1.c_2. Case 1 in
        // invoke relies on exactly this placement.
        this.branch = 1;
        this.tertiary = tertiary;
        this.secondary = secondary;
        this.primary = primary;
        this.callback = callback;
        this.index = index;
    }

    public PlotDispatch(List secondary, String tertiary, List primary, W1.e_2 callback, int index) {
        // In this form primary and secondary are both Lists, so mixing them up would compile and
        // still pass the casts in invoke.
        this.branch = 0;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.primary = primary;
        this.callback = callback;
        this.index = index;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        // If a constructor's branch number stopped matching its case, these casts would throw
        // ClassCastException.
        switch (this.branch) {
            case 0: {
                L.m_2 composer = (L.m_2) arg0;
                int changed = (Integer) arg1;
                return MarketAlertsKt.indChooserComposable((List) this.secondary, (String) this.tertiary, (List) this.primary, (W1.e_2) this.callback, this.index, composer, changed);
            }
            case 1: {
                L.m_2 composer = (L.m_2) arg0;
                int changed = (Integer) arg1;
                return MarketBoardsKt.callSymbolAdder((String) this.tertiary, (W1.c_2) this.secondary, (String) this.primary, (W1.e_2) this.callback, this.index, composer, changed);
            }
            default: {
                L.m_2 composer = (L.m_2) arg0;
                int changed = (Integer) arg1;
                return PlotUiKt.buildJsonSheet((PDash) this.primary, (List) this.secondary, (W1.c_2) this.tertiary, (W1.a_2) this.callback, this.index, composer, changed);
            }
        }
    }
}
