/*
 * Binds a single value to a kind so that a no-argument invoke can pass it, cast by kind, to one of
 * six static functions and return that function's result.
 */
package fun.harshit.keelmoney.markets.ui;

import java.util.List;

public final class ValueThunk implements W1.a_2 {
    public final int kind;
    public final Object source;

    public ValueThunk(Object o, int i) {
        this.kind = i;
        this.source = o;
    }

    @Override
    public final Object invoke() {
        // Casts differ by kind: V.x_2 for 0, W1.a_2 for 1, J.r_2 for 2, String for 3, List for 4
        // and m2.c_2 for any other value. A mismatch throws ClassCastException at invoke time, not
        // at construction.
        switch (kind) {
            case 0:
                return BacktestUiKt$BacktestTab$setupBlock$1$1$1$5.clearQueue((V.x_2) this.source);
            case 1:
                return MarketAlertsKt$MarketAlertsDialog$5$1$2.runAction((W1.a_2) this.source);
            case 2:
                return MarketsKitKt$PullRefresh$1$1.isPullComplete((J.r_2) this.source);
            case 3:
                return StrategiesUiKt.createStringState((String) this.source);
            case 4:
                return StrategiesUiKt.tradesChartModel((List) this.source);
            default:
                return StrategiesUiKt.strategiesTab((m2.c_2) this.source);
        }
    }
}
