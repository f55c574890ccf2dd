/*
 * Binds one stored value to a kind so that a one-argument invoke can pass it, together with the
 * argument, to one of six static handlers.
 */
package fun.harshit.keelmoney.markets.ui;

public final class ModelFn implements W1.c_2 {
    public final int kind;
    public final L.m1_2 model;

    public ModelFn(L.m1_2 model, int i) {
        this.kind = i;
        this.model = model;
    }

    @Override
    public final Object invoke(Object o) {
        // The argument is cast by kind: g0.f_2 for 0, d0.e_2 for 1 and e0.P_2 for every other
        // value. Kinds 5 and up, and negative kinds, run plotFoldContent. The stored model always
        // goes first.
        switch (kind) {
            case 0:
                return BacktestUiKt$BacktestTab$setupBlock$1$2$1$1.drawBackground(this.model, (g0.f_2) o);
            case 1:
                return MarketsKitKt$dsPinchPan$2$2$1.applyPanZoom(this.model, (d0.e_2) o);
            case 2:
                return PlotUiKt$FundingCompare$3$2$2.applyChevronRotation(this.model, (e0.P_2) o);
            case 3:
                return PlotUiKt$PlotPanelCard$3$2$1$2.applyChevronSize(this.model, (e0.P_2) o);
            case 4:
                return StrategiesUiKt$StrategyCard$3$2$1$4.applyChevronRotation(this.model, (e0.P_2) o);
            default:
                return StrategiesUiKt.plotFoldContent(this.model, (e0.P_2) o);
        }
    }
}
