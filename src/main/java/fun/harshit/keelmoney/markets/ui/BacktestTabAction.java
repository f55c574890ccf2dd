/*
 * Captures the backtest tab's inputs, state holders, store and result slots, and on invoke()
 * passes all eighteen of them, in one fixed order, to one of five runBacktest entry points. The
 * five targets share one signature and differ only in the class that holds them. Every field is
 * final, so an instance always calls its target with the same holders and store it was built with.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.MarketsStore;

/** Runs one of the backtest tab's actions on the tab's shared state, picked by kind. */
public final class BacktestTabAction implements W1.a_2 {
    public final int kind;
    public final V.x_2 first;
    public final V.x_2 second;
    public final h2.v_2 third;
    public final L.j0 marketState;
    public final L.j0 symbolState;
    public final L.j0 intervalState;
    public final L.j0 sideState;
    public final L.j0 stopState;
    public final L.j0 feeState;
    public final L.j0 paramsState;
    public final L.j0 flagState;
    public final MarketsStore store;
    public final L.j0 hideEditor;
    public final L.j0 hideDialog;
    public final L.j0 saveStrategy;
    /**
     * errorState is the only holder typed L.g0_2; thirteen other holders share L.j0, so swapping
     * two of those constructor arguments still compiles and only shows up as wrong behaviour.
     */
    public final L.g0_2 errorState;
    public final L.j0 resultState;
    public final L.j0 queueState;

    /**
     * kind is the last parameter but is assigned first; the other arguments must arrive in the
     * same order the runBacktest calls use, because the compiler cannot tell the L.j0 parameters
     * apart.
     */
    public BacktestTabAction(V.x_2 first, V.x_2 second, h2.v_2 third,
                             L.j0 marketState, L.j0 symbolState,
                             L.j0 intervalState, L.j0 sideState,
                             L.j0 stopState, L.j0 feeState,
                             L.j0 paramsState, L.j0 flagState,
                             MarketsStore store, L.j0 hideEditor,
                             L.j0 hideDialog, L.j0 saveStrategy,
                             L.g0_2 errorState, L.j0 resultState,
                             L.j0 queueState, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.marketState = marketState;
        this.symbolState = symbolState;
        this.intervalState = intervalState;
        this.sideState = sideState;
        this.stopState = stopState;
        this.feeState = feeState;
        this.paramsState = paramsState;
        this.flagState = flagState;
        this.store = store;
        this.hideEditor = hideEditor;
        this.hideDialog = hideDialog;
        this.saveStrategy = saveStrategy;
        this.errorState = errorState;
        this.resultState = resultState;
        this.queueState = queueState;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 to 3 pick the nested targets; any other value, negatives included, reaches
        // BacktestUiKt.runBacktest, so an unknown kind still runs a backtest instead of failing.
        switch (kind) {
            case 0:
                return
                        BacktestUiKt$BacktestTab$resultBlock$1$1.runBacktest(first, second, third, marketState, symbolState, intervalState, sideState, stopState, feeState, paramsState, flagState, store, hideEditor, hideDialog, saveStrategy, errorState, resultState, queueState);
            case 1:
                return
                        BacktestUiKt$BacktestTab$setupBlock$1$1$1$5.runBacktest(first, second, third, marketState, symbolState, intervalState, sideState, stopState, feeState, paramsState, flagState, store, hideEditor, hideDialog, saveStrategy, errorState, resultState, queueState);
            case 2:
                return
                        BacktestUiKt$BacktestTab$setupBlock$1$1$1$8.runBacktest(first, second, third, marketState, symbolState, intervalState, sideState, stopState, feeState, paramsState, flagState, store, hideEditor, hideDialog, saveStrategy, errorState, resultState, queueState);
            case 3:
                return
                        BacktestUiKt$BacktestTab$setupBlock$1$2$2.runBacktest(first, second, third, marketState, symbolState, intervalState, sideState, stopState, feeState, paramsState, flagState, store, hideEditor, hideDialog, saveStrategy, errorState, resultState, queueState);
            default:
                return
                        BacktestUiKt.runBacktest(first, second, third, marketState, symbolState, intervalState, sideState, stopState, feeState, paramsState, flagState, store, hideEditor, hideDialog, saveStrategy, errorState, resultState, queueState);
        }
    }
}
