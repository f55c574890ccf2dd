/*
 * Two-argument callback that passes captured PLogs and a fixed index to PlotUiKt. Selector 0 calls
 * LogsView2, and any other value calls logsView.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PLogs;

public final class PlotLogRenderer implements W1.e_2 {
    public final int selector;
    public final PLogs logs;
    public final int index;

    public PlotLogRenderer(PLogs logs, int index, int selector) {
        this.selector = selector;
        this.logs = logs;
        this.index = index;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        int i = this.selector;
        // These are converted before the switch, so both targets receive the same values. A null
        // second argument throws on unboxing.
        L.m_2 composer = (L.m_2) arg0;
        int changed = (Integer) arg1;
        switch (i) {
            case 0:
                return PlotUiKt.LogsView2(this.logs, this.index, composer, changed);
            default:
                return PlotUiKt.logsView(this.logs, this.index, composer, changed);
        }
    }
}
