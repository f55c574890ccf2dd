/*
 * Captures an importance value, a modifier and two ints, and forwards them to renderImportanceMark
 * together with the composer and the call's int. There is no type switch.
 */
package fun.harshit.keelmoney.insights;

import functions.TwoArgFunction;

import modifiers.ElementModifier;

import runtime.Composer2;

public final class KitPairInvoker implements TwoArgFunction {
    public final int importance;
    public final ElementModifier modifier;
    public final int first;
    public final int second;

    /**
     * The constructor takes (importance, first, second, modifier), but the render call passes them
     * as (importance, modifier, first, second).
     */
    public KitPairInvoker(int importance, int first, int second, ElementModifier modifier) {
        this.importance = importance;
        this.modifier = modifier;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        Composer2 a = (Composer2) composer;
        int n = (Integer) changed;
        int a2 = this.first;
        int n2 = this.second;
        return InsightsKitKt.renderImportanceMark(importance, modifier, a2, n2, a, n);
    }
}
