/*
 * One-argument callback that forwards a captured CondDraft and the call's single argument to one
 * of eleven MarketAlertsKt$CondEditor$1$1$3 functions chosen by the selector. The argument's
 * expected type depends on the selector: selectors 1, 3, 7 and 9 take an Integer, and every other
 * value takes a String. A mismatch throws ClassCastException before the target runs.
 */
package fun.harshit.keelmoney.markets.ui;

public final class CondEditorSupplier implements W1.c_2 {
    public final int selector;
    public final CondDraft draft;

    public CondEditorSupplier(CondDraft draft, int selector) {
        this.selector = selector;
        this.draft = draft;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.selector) {
            case 0:
                return MarketAlertsKt$CondEditor$1$1$3.applyPriceValue(this.draft, (String) arg);
            // The Integer is unboxed into an int before the call, so a null argument throws
            // NullPointerException here rather than inside applyLine. Cases 3, 7 and 9 behave the
            // same way.
            case 1: {
                int value = (Integer) arg;
                return MarketAlertsKt$CondEditor$1$1$3.applyLine(this.draft, value);
            }
            case 2:
                return MarketAlertsKt$CondEditor$1$1$3.applyDirection(this.draft, (String) arg);
            case 3: {
                int value = (Integer) arg;
                return MarketAlertsKt$CondEditor$1$1$3.applySecondLine(this.draft, value);
            }
            case 4:
                return MarketAlertsKt$CondEditor$1$1$3.applyOp(this.draft, (String) arg);
            case 5:
                return MarketAlertsKt$CondEditor$1$1$3.applyIndValue(this.draft, (String) arg);
            case 6:
                return MarketAlertsKt$CondEditor$1$1$3.parseBars(this.draft, (String) arg);
            case 7: {
                int value = (Integer) arg;
                return MarketAlertsKt$CondEditor$1$1$3.applyLineSlot(this.draft, value);
            }
            case 8:
                return MarketAlertsKt$CondEditor$1$1$3.parseLookback(this.draft, (String) arg);
            case 9: {
                int value = (Integer) arg;
                return MarketAlertsKt$CondEditor$1$1$3.applyChartLine(this.draft, value);
            }
            // Selector 10 and any unmatched value, negatives included, arrive here and must supply
            // a String.
            default:
                return MarketAlertsKt$CondEditor$1$1$3.applyValue(this.draft, (String) arg);
        }
    }
}
