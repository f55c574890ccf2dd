/*
 * Turns a captured label string into an accessibility description callback: given an EventSink,
 * type 0 describes a chart and any other type describes a sparkline, both using the same label.
 */
package fun.harshit.keelmoney.insights;

import functions.OneArgFunction;

import semantics.EventSink;

public final class KitInvoker implements OneArgFunction {
    public final int $type;
    public final String label;

    public KitInvoker(String label, int type) {
        this.$type = type;
        this.label = label;
    }

    @Override
    public final Object invoke(Object scope) {
        switch ($type) {
            case 0: {
                final EventSink cs = (EventSink) scope;
                final String series = label;
                return InsightsKitKt.describeChart(series, cs);
            }
            default: {
                final EventSink cs = (EventSink) scope;
                final String series = label;
                return InsightsKitKt.describeSparkline(series, cs);
            }
        }
    }
}
