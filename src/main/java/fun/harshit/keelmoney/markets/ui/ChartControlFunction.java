/*
 * Forwards a captured label and flag, together with the single call argument, to one of two static
 * handlers.
 */
package fun.harshit.keelmoney.markets.ui;

// One-argument lambda holder capturing a label and a flag; caseSelector picks which body runs.
public final class ChartControlFunction implements W1.c_2 {
    public final String label;
    public final boolean enabled;
    public final int caseSelector;

    /**
     * Argument order alone picks the body: this (label, flag) order sets selector 0, while the
     * reversed order below sets 1.
     */
    public ChartControlFunction(String label, boolean enabled) {
        this.caseSelector = 0;
        this.label = label;
        this.enabled = enabled;
    }

    public ChartControlFunction(boolean enabled, String label) {
        this.caseSelector = 1;
        this.enabled = enabled;
        this.label = label;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.caseSelector) {
            case 0:
                String it = (String) p0;
                return PlotUiKt$PlotToolbar$1.resolveRangeKey(this.label, this.enabled, it);
            default:
                C0.A_2 sink = (C0.A_2) p0;
                // Both branches pass the label before the flag; only the handler and the cast
                // applied to the argument differ.
                return ChartControlsKt.setPillSemantics(this.label, this.enabled, sink);
        }
    }
}
