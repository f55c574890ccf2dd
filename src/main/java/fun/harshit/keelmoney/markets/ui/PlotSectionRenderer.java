/*
 * Two-argument callback that passes a captured name and count to one of five functions in
 * PlotUiKt, PlotVizAKt, PlotVizBKt and StrategiesUiKt, chosen by the selector. All five receive
 * the same captured pair followed by the call's two arguments.
 */
package fun.harshit.keelmoney.markets.ui;

public final class PlotSectionRenderer implements W1.e_2 {
    public final int selector;
    public final String name;
    public final int count;

    public PlotSectionRenderer(String name, int count, int selector) {
        this.selector = selector;
        this.name = name;
        this.count = count;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        int i = this.selector;
        L.m_2 composer = (L.m_2) arg0;
        int changed = (Integer) arg1;
        switch (i) {
            case 0:
                return PlotUiKt.fundingCompare(this.name, this.count, composer, changed);
            case 1:
                return PlotVizAKt.vizALabel(this.name, this.count, composer, changed);
            case 2:
                return PlotVizBKt.vizBEmptyView(this.name, this.count, composer, changed);
            case 3:
                return PlotVizBKt.vizBLabel(this.name, this.count, composer, changed);
            // Selector 4 and any unmatched value reach StrategiesUiKt.statusDot.
            default:
                return StrategiesUiKt.statusDot(this.name, this.count, composer, changed);
        }
    }
}
