/*
 * Produces an initial state value, or a no-op, on demand with nothing captured. Kind alone selects
 * which of eleven factories runs.
 */
package fun.harshit.keelmoney.ui;

// Lifted lambdas — Home and Tabs.
public final class MoneyNullaryDispatch implements W1.a_2 {
    public final int kind;

    public MoneyNullaryDispatch(int kind) { this.kind = kind; }

    @Override
    public Object invoke() {
        // Kinds 0 to 9 map one to one to their factories. Kind 10 and any out-of-range value,
        // including negatives, get the account filter state.
        switch (this.kind) {
            case 0: return MoneyCtx.noOp();
            case 1: return MoneyHomeKt.newCounterState();
            case 2: return MoneyHomeKt.newErrorState();
            case 3: return MoneyHomeKt.newFlagState();
            case 4: return MoneyHomeKt.newSelectionState();
            case 5: return TabsKt.searchQueryState();
            case 6: return TabsKt.modeState();
            case 7: return TabsKt.searchState();
            case 8: return TabsKt.statusFilterState();
            case 9: return TabsKt.categoryFilterState();
            default: return TabsKt.accountFilterState();
        }
    }
}
