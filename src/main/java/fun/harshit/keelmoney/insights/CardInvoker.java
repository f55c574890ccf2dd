/*
 * Adapts four different UI callbacks to one single-argument function, so a single class can stand
 * in for several lambdas. The int $type picks the case, and each case casts the three captured
 * slots and the scope argument to that case's types before calling one static helper. Which value
 * goes in which slot is fixed by the case that will read it, so callers must fill the slots to
 * match. A wrong type in any slot only fails later, as a ClassCastException inside invoke, not at
 * construction.
 */
package fun.harshit.keelmoney.insights;

import java.util.List;
import java.util.Map;

import drawing.DrawingScope;

import functions.OneArgFunction;

import layout.FlowScope;

import semantics.EventSink;

public final class CardInvoker implements OneArgFunction {
    public final int $type;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * General constructor: the caller pairs type 0, 1 or 2 with slot values that match what that
     * case casts them to.
     */
    public CardInvoker(Object first, Object second, Object third, final int type) {
        this.$type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /** List variant: assetListRows. */
    public CardInvoker(List classes, OneArgFunction shown, String onSymbolSelect) {
        // Fixes the type at 3 and spreads the arguments over the slots out of order (string to
        // first, list to second, function to third); the default case reads them back in the same
        // way.
        this.$type = 3;
        this.second = classes;
        this.third = shown;
        this.first = onSymbolSelect;
    }

    @Override
    public final Object invoke(Object scope) {
        // Cases 0 and 2 need an EventSink scope, case 1 a DrawingScope and the default a
        // FlowScope; passing any other scope throws.
        switch ($type) {
            case 0: {
                final EventSink cs = (EventSink) scope;
                final String s = (String) first;
                final Double d = (Double) second;
                final Double d2 = (Double) third;
                return InsightsEventsKt$BeatMissCard$2.describeBeatMiss(s, d, d2, cs);
            }

            case 1: {
                final DrawingScope cs = (DrawingScope) scope;
                final List list = (List) first;
                final List list2 = (List) second;
                final Map map = (Map) third;
                return InsightsMonthKt$RegimeStrip$1.drawRegimeSegments(list, list2, map, cs);
            }

            case 2: {
                final EventSink cs = (EventSink) scope;
                final Candle candle = (Candle) first;
                final ChartData chartData = (ChartData) second;
                return InsightsTechnicalKt.logReadoutCandle(candle, chartData, (List) third, cs);
            }

            // Handles type 3 and also any type value other than 0, 1 or 2.
            default: {
                final FlowScope flowScope = (FlowScope) scope;
                final List classes = (List) second;
                final OneArgFunction shown = (OneArgFunction) third;
                final String onSymbolSelect = (String) first;
                return InsightsTechnicalKt.invokeAssetListRows(classes, shown, onSymbolSelect, flowScope);
            }
        }
    }
}
