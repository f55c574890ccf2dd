/*
 * Adapts one input value to one of two handlers according to kind, passing along the two stored
 * MutableState2 holders. Kind 0 treats the value as a String for the backtest setup selector, and
 * every other kind treats it as a PaperStrategy for the strategies tab row.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PaperStrategy;

import L.MutableState2;
import W1.OneArgFunction;

public final class BacktestSetupCallback implements OneArgFunction {
    /**
     * Branch selector: 0 picks the String path, and any other value, including negatives, picks
     * the PaperStrategy path.
     */
    public final int kind;
    public final MutableState2 first;
    public final MutableState2 second;

    public BacktestSetupCallback(MutableState2 first, MutableState2 second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object value) {
        Object result;
        int kind = this.kind;
        MutableState2 second = this.second;
        MutableState2 first = this.first;
        switch (kind) {
            case 0:
                String str = (String) value;
                result = BacktestUiKt$BacktestTab$setupBlock$1$1.selectKind(first, second, str);
                break;
            default:
                PaperStrategy paperStrategy = (PaperStrategy) value;
                result = StrategiesUiKt.strategiesTabRow(first, second, paperStrategy);
                break;
        }
        return result;
    }
}
