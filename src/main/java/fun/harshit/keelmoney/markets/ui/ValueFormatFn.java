/*
 * Pairs one captured target with the argument given to invoke(), casting both per kind before
 * calling the handler, so one class covers drawing, selection, formatting and status callbacks.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PPanel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Call site for single-arg functions with a captured target. kind 0 drawMonthCell,
 * 1 drawCorrelationCurve, 2 onPerpSelected, 3 formatPanel, 4 formatDate,
 * otherwise statusDotIndicator.
 */
public final class ValueFormatFn implements W1.c_2 {
    public final int kind;
    public final Object target;

    public ValueFormatFn(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object a0) {
        // Kinds 0 and 1 expect a g0.f_2 argument, 2 a String, 3 and 4 a Double, and anything else
        // an e0.P_2.
        switch (kind) {
            case 0:
                return BacktestUiKt$AnalysisPanels$3.drawMonthCell((Double) target,
                        (g0.f_2) a0);
            case 1:
                return BacktestUiKt$AnalysisPanels$7.drawCorrelationCurve((ArrayList) target,
                        (g0.f_2) a0);
            case 2:
                return MarketBoardsKt.onPerpSelected((W1.e_2) target, (String) a0);
            case 3:
                // The Double is unboxed with doubleValue(), so a null argument throws
                // NullPointerException here, e.g. kind 3 invoked with null.
                return PlotVizAKt.formatPanel((PPanel) target, ((Double) a0).doubleValue());
            case 4:
                return PlotVizAKt.formatDate((SimpleDateFormat) target,
                        ((Double) a0).doubleValue());
            default:
                return StrategiesUiKt.statusDotIndicator((n.M_2) target, (e0.P_2) a0);
        }
    }
}
