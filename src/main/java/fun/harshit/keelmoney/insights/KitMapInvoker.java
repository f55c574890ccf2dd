/*
 * Adapts a composer callback into a reaction-grid renderer, forwarding the captured map, modifier
 * and three ints with the composer and the call's int. $type 0 picks the compact grid and any
 * other value the full grid. Both renderers receive the same arguments in the same order, so
 * switching variants needs only a different type value.
 */
package fun.harshit.keelmoney.insights;

import java.util.Map;

import functions.TwoArgFunction;

import modifiers.ElementModifier;

import runtime.Composer2;

public final class KitMapInvoker implements TwoArgFunction {
    public final int $type;
    public final Map map;
    public final ElementModifier modifier;
    public final int first;
    public final int second;
    public final int third;

    public KitMapInvoker(Map map, ElementModifier modifier, int first, int second, int third, int type) {
        this.$type = type;
        this.map = map;
        this.modifier = modifier;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        int $type = this.$type;
        Composer2 a = (Composer2) composer;
        int n = (Integer) changed;
        switch ($type) {
            case 0:
                return InsightsKitKt.renderReactionGridCompact(map, modifier, first, second, third, a, n);
            default:
                return InsightsKitKt.renderReactionGrid(map, modifier, first, second, third, a, n);
        }
    }
}
