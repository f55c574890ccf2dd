/*
 * Single-argument callback that combines a stored String with the incoming value. Depending on
 * kind, it formats a Float for backtest results, stats or gauge labels, applies the text to an
 * EventSink as a label or description, or creates an Android view from a Context.
 */
package fun.harshit.keelmoney.markets.ui;

import C0.EventSink;

import android.content.Context;

import W1.OneArgFunction;

public final class StringFloatCallback implements OneArgFunction {
    public final int kind;
    public final String text;

    public StringFloatCallback(String text, int kind) {
        this.kind = kind;
        this.text = text;
    }

    @Override
    public final Object invoke(Object value) {
        int kind = this.kind;
        // Kinds 0, 3 and 4 unbox a Float, kinds 1 and 2 cast to EventSink, and any other kind
        // treats the value as a Context.
        String str = this.text;
        switch (kind) {
            case 0:
                float floatValue = ((Float) value).floatValue();
                return BacktestUiKt$BacktestTab$resultBlock$1$1.formatValue(str, floatValue);
            case 1:
                return ChartControlsKt.applyLabel(str, (EventSink) value);
            case 2:
                return DsExtraPaperKt.applyDescription(str, (EventSink) value);
            case 3:
                float floatValue2 = ((Float) value).floatValue();
                return PlotUiKt.formatStat(str, floatValue2);
            case 4:
                float floatValue3 = ((Float) value).floatValue();
                return PlotUiKt.gaugeLabel(str, floatValue3);
            default:
                return PlotUiKt.createView((Context) value, str);
        }
    }
}
