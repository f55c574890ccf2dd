/*
 * Binds one BacktestBarState to a run or save handler and returns that handler's result from
 * invoke().
 */
package fun.harshit.keelmoney.markets.ui;

/**
 * The backtest bar's two actions. kind: 0 onRun, otherwise onSave.
 */
public final class BacktestBarAction implements W1.a_2 {
    public final int kind;
    public final BacktestBarState state;

    public BacktestBarAction(BacktestBarState state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // Any kind other than 0, such as 1 or -1, falls through to the save handler.
        switch (kind) {
            case 0:
                return
                    BacktestUiKt$BacktestRunBar$1.invokeOnRun(state);
            default:
                return
                    BacktestUiKt$BacktestRunBar$1.invokeOnSave(state);
        }
    }
}
