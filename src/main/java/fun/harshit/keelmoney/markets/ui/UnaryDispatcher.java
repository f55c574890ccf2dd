/*
 * Holds two untyped captured values and on invoke casts them, with the single call argument, to
 * the types the chosen handler needs, passing the captured pair first and the argument last. Each
 * selector expects a different pair of types in first and second. The values given to the
 * constructor must therefore match the selector given with them.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.MarketsStore;
import fun.harshit.keelmoney.markets.data.PLine;
import fun.harshit.keelmoney.markets.data.PaperStrategy;

import java.util.HashMap;

// One-argument lambda holder with two captured values; caseSelector picks which body runs.
public final class UnaryDispatcher implements W1.c_2 {
    public final Object first;
    public final Object second;
    public final int caseSelector;

    public UnaryDispatcher(int caseSelector, Object first, Object second) {
        this.caseSelector = caseSelector;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.caseSelector) {
            case 0:
                Q0.d_2 d = (Q0.d_2) p0;
                return MarketExtrasKt$FearGreedBar$2$2.fearGreedOffset((s.u_2) this.first, (L.m1_2) this.second, d);
            case 1:
                // Assigning the Integer to an int unboxes it, so a null argument throws
                // NullPointerException here; cases 2 and 8 unbox a Boolean and a Float in the same
                // way.
                int it = (Integer) p0;
                return MarketsKt$MarketsPanel$slots$1.saveCount((MarketsStore) this.first, (L.g0_2) this.second, it);
            case 2:
                boolean it2 = (Boolean) p0;
                return PlotUiKt$PlotHome$2.setAutoRefresh((MarketsStore) this.first, (L.j0) this.second, it2);
            case 3:
                String key = (String) p0;
                return PlotUiKt$PlotToolbar$1.selectRange((W1.a_2) this.first, (W1.c_2) this.second, key);
            case 4:
                d0.e_2 scope = (d0.e_2) p0;
                return PlotVizBKt$vizBTreemap$2$2$1.findTileAt((float[][]) this.first, (L.g0_2) this.second, scope);
            case 5:
                String key1 = (String) p0;
                return StrategiesUiKt$TradesChartPanel$3.setSpanFromText((L.g0_2) this.first, (L.g0_2) this.second, key1);
            case 6:
                // Unlike case 1, the Integer stays boxed here, so a null argument can reach
                // selectCandle.
                Integer newHi = (Integer) p0;
                return StrategiesUiKt$TradesChartPanel$3.selectCandle((W1.c_2) this.first, (L.j0) this.second, newHi);
            case 7:
                PLine pl = (PLine) p0;
                // The second value is cast to Double without unboxing, so a null stored there is
                // passed on unchanged.
                return PlotUiKt.formatSeriesValue((String) this.first, (Double) this.second, pl);
            case 8:
                float v = (Float) p0;
                return PlotUiKt.onFloatValueChange((L.f0_2) this.first, (L.f0_2) this.second, v);
            // Selectors 0 to 8 have cases; 9 and any other value run strategyCardAction, with
            // first cast to HashMap and second cast to PaperStrategy.
            default:
                t0.v_2 card = (t0.v_2) p0;
                return StrategiesUiKt.strategyCardAction((HashMap) this.first, (PaperStrategy) this.second, card);
        }
    }
}
