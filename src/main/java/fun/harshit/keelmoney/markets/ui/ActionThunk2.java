/*
 * Bundles three stored values with a kind number so that a later no-argument call to invoke runs
 * one of sixteen static handlers on them and returns that handler's result unchanged. The values
 * are kept as Object and cast only inside invoke, so nothing checks at construction time that they
 * fit the kind. The three constructors fill the fields in different orders, and each case reads
 * the fields in its own order, so a caller must match the constructor's argument order to the case
 * it picks.
 */
package fun.harshit.keelmoney.markets.ui;

import H1.a3;
import H1.t3;

import android.content.Context;

import fun.harshit.keelmoney.markets.data.Holding;
import fun.harshit.keelmoney.markets.data.PDs;
import fun.harshit.keelmoney.markets.data.PaperStrategy;
import fun.harshit.keelmoney.markets.data.PaperTrade;
import fun.harshit.keelmoney.markets.data.SrvInd;

import java.util.List;

import kotlinx.serialization.json.JsonElement;

/**
 * No-argument callbacks bound to up to three values; {@code kind} selects the
 * handler and how the stored values are cast.
 */
public final class ActionThunk2 implements W1.a_2 {
    /**
     * Cases 0 to 14 each pick their own handler; any other value, such as 15, a larger number or a
     * negative one, reaches the default branch and calls tradeRow.
     */
    public final int kind;
    /**
     * Set once by a constructor and never changed. A value of the wrong type shows up as a
     * ClassCastException only when invoke runs, while a null passes every cast and reaches the
     * handler as null.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Arguments are not stored in their own order: o goes to second, o1 to first and o2 to third.
     * With kind 6, new ActionThunk2(ctx, a, s, 6) stores ctx in second, a in first and s in third,
     * and invoke then calls copyTextAction(ctx, a, s).
     */
    public ActionThunk2(Object o, Object o1, Object o2, int i) {
        this.kind = i;
        this.second = o;
        this.first = o1;
        this.third = o2;
    }

    /**
     * Fixes kind 8, whose case reads first, second and third in that order, so copyToken receives
     * the three arguments in the order given here.
     */
    public ActionThunk2(L.j0 first, w0.t0_2 second, a3 third) {
        this.kind = 8;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Here o goes to second, o1 to third and j to first. With kind 3, new ActionThunk2(h, x, s, 3)
     * makes invoke call removeHolding(h, x, s), because that case reads second, third and then
     * first.
     */
    public ActionThunk2(Object o, Object o1, L.j0 j, int i) {
        this.kind = i;
        this.second = o;
        this.third = o1;
        this.first = j;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                L.j0 third = (L.j0) this.third;
                return BacktestUiKt$BacktestTab$setupBlock$1$1$1$5.addCurrentToQueue((V.x_2) this.second, (L.j0) this.first, third);
            }
            case 1: {
                SrvInd third = (SrvInd) this.third;
                L.j0 first = (L.j0) this.first;
                return MarketAlertsKt$IndChooser$1$2.onIndicatorPicked((W1.e_2) this.second, third, first);
            }
            case 2: {
                L.g0_2 third = (L.g0_2) this.third;
                return MarketAlertsKt$MarketAlertsDialog$5$1$2.launchDeleteAlert((h2.v_2) this.second, (JsonElement) this.first, third);
            }
            case 3:
                {
                    L.j0 first = (L.j0) this.first;
                    return MarketBoardsKt$PortfolioPanel$2$3$1$1.removeHolding((Holding) this.second, (a3) this.third, first);
                }
            case 4:
                {
                    L.j0 first = (L.j0) this.first;
                    return MarketBoardsKt$WatchlistPanel$3$1$1.removeFromWatchlist((J1.k_2) this.second, (a3) this.third, first);
                }
            case 5:
                {
                    t3 third = (t3) this.third;
                    return MarketsKt$IndicatorManager$2$1.removeIndicator((List) this.second, (W1.c_2) this.first, third);
                }
            case 6:
                {
                    String third = (String) this.third;
                    return PlotUiKt$PreviewDialog$1.copyTextAction((Context) this.second, (a3) this.first, third);
                }
            case 7:
                {
                    L.j0 first = (L.j0) this.first;
                    return PlotUiKt$SourcesSheet$2$1$1$1$1$2.launchPreview((h2.v_2) this.second, (PDs) this.third, first);
                }
            case 8:
                {
                    a3 third = (a3) this.third;
                    return StrategiesUiKt$GoLiveDialog$3.copyToken((L.j0) this.first, (w0.t0_2) this.second, third);
                }
            case 9:
                {
                    L.j0 third = (L.j0) this.third;
                    PaperStrategy strategy = (PaperStrategy) this.second;
                    return StrategiesUiKt$StrategyDetail$4$5.resetAction((L.j0) this.first, third, strategy);
                }
            case 10: {
                L.g0_2 third = (L.g0_2) this.third;
                String text = (String) this.second;
                return StrategiesUiKt$TradesChartPanel$3$1.onSymbolSelected((L.j0) this.first, third, text);
            }
            case 11: {
                L.j0 third = (L.j0) this.third;
                String text = (String) this.second;
                return StrategyBuilderKt$StrategyBuilder$1$1$3$11$1.selectCategory((L.j0) this.first, third, text);
            }
            // Passes second without a cast, so this kind accepts a value of any type there.
            case 12: {
                L.j0 third = (L.j0) this.third;
                return DsConfirmKt.clearAndInvoke(this.second, (L.j0) this.first, third);
            }
            case 13: {
                L.j0 third = (L.j0) this.third;
                return MarketAlertsKt.onDismissClick((W1.a_2) this.second, (L.j0) this.first, third);
            }
            case 14: {
                L.j0 first = (L.j0) this.first;
                return MarketBoardsKt.onSymbolSubmit((String) this.second, (W1.e_2) this.third, first);
            }
            default: {
                L.j0 first = (L.j0) this.first;
                return StrategiesUiKt.tradeRow((PaperTrade) this.second, (W1.a_2) this.third, first);
            }
        }
    }
}
