/*
 * Adapts a composer callback into one of three chart renderers that all take the same arguments:
 * items, modifier, label, two ints, the composer and the call's int. $type 0 selects the alternate
 * sparkline, 1 the regular sparkline and any other value the study chart. Because the argument
 * lists match, one set of captured fields serves every variant.
 */
package fun.harshit.keelmoney.insights;

import java.util.List;

import functions.TwoArgFunction;

import modifiers.ElementModifier;

import runtime.Composer2;

public final class KitListInvoker implements TwoArgFunction {
    public final int $type;
    public final List items;
    public final ElementModifier modifier;
    public final String label;
    public final int first;
    public final int second;

    public KitListInvoker(List items, ElementModifier modifier, String label, int first, int second, final int type) {
        this.$type = type;
        this.items = items;
        this.modifier = modifier;
        this.label = label;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        int $type = this.$type;
        Composer2 a = (Composer2) composer;
        // The second argument is unboxed, so a null passed here throws a NullPointerException.
        int n = (Integer) changed;
        switch ($type) {
            case 0:
                return InsightsKitKt.renderSparklineAlt(items, modifier, label, first, second, a, n);
            case 1:
                return InsightsKitKt.renderSparkline(items, modifier, label, first, second, a, n);
            default:
                return InsightsKitKt.renderStudyChart(items, modifier, label, first, second, a, n);
        }
    }
}
