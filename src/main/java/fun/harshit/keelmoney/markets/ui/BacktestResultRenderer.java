/*
 * Two-argument callback that hands a captured BtResult and fixed index to one of two BacktestUiKt
 * functions, chosen by the selector.
 */
package fun.harshit.keelmoney.markets.ui;

public final class BacktestResultRenderer implements W1.e_2 {
    public final int selector;
    public final BtResult result;
    public final int index;

    public BacktestResultRenderer(BtResult result, int index, int selector) {
        this.selector = selector;
        this.result = result;
        this.index = index;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        // Both arguments are converted before the switch, so both targets get the same inputs. A
        // null second argument fails on unboxing before either target runs.
        int i = this.selector;
        L.m_2 composer = (L.m_2) arg0;
        int changed = (Integer) arg1;
        switch (i) {
            case 0:
                return BacktestUiKt.showAnalysisPanels(this.result, this.index, composer, changed);
            // Any selector other than 0, negatives included, lands here.
            default:
                return BacktestUiKt.showAnalysisPanelsAgain(this.result, this.index, composer, changed);
        }
    }
}
