/*
 * Combines one incoming argument with two captured objects. Kind 0 adds chart sections built from
 * a MoneyCtx and a Map into the t.q_2 argument, and any other kind forwards a picked YearMonth to
 * two captured callbacks.
 */
package fun.harshit.keelmoney.ui;

import java.util.Map;

// Lifted lambdas — Tabs and Home.
public final class OverviewChartDispatch implements W1.c_2 {
    public final int kind;
    public final Object first;
    public final Object second;

    public OverviewChartDispatch(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object invoke(Object arg) {
        switch (this.kind) {
            case 0: return TabsKt$OverviewCharts$1.addChartSections(
                    (MoneyCtx) this.first, (Map) this.second, (t.q_2) arg);
            default: return MoneyHomeKt.invokeMonthPick((W1.c_2) this.first, (W1.c_2) this.second, (java.time.YearMonth) arg);
        }
    }
}
