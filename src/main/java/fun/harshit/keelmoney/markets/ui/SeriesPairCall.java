/*
 * Holds two lists and an int so that a list panel can be recomposed later as a two-argument
 * function of a Composer2 and an Integer. Kind 0 renders the PlotVizAKt legend and any other kind
 * renders the StrategiesUiKt legs panel, both with the same arguments.
 */
package fun.harshit.keelmoney.markets.ui;

import functions.TwoArgFunction;
import runtime.Composer2;

import java.util.List;

public final class SeriesPairCall implements TwoArgFunction {
    // Selects which list panel the call is forwarded to.
    public final int kind;
    public final List items;
    public final List labels;
    public final int changed;

    public SeriesPairCall(List items, List labels, int changed, int kind) {
        this.kind = kind;
        this.items = items;
        this.labels = labels;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object valueArg) {
        int kind = this.kind;
        // Casting and unboxing happen before the switch, so bad arguments fail the same way for
        // both kinds.
        Composer2 composer = (Composer2) composerArg;
        int intValue = (Integer) valueArg;
        switch (kind) {
            case 0:
                {
                    List labels = this.labels;
                    int changed = this.changed;
                    return PlotVizAKt.recomposeLegend(items, labels, changed, composer, intValue);
                }
            default:
                {
                    List labels = this.labels;
                    int changed = this.changed;
                    return StrategiesUiKt.legsPanel(items, labels, changed, composer, intValue);
                }
        }
    }
}
