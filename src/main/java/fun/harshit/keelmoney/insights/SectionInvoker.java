/*
 * Adapts a composer callback into one of three section renderers that share the signature
 * (modifier, int, int, composer, int). $type 0 renders a hairline from the insights kit, 1
 * recomposes the markets takeover screen, and any other value recomposes the markets settings. The
 * constructor takes (first, second, type, modifier), not the order the renderers receive them in.
 */
package fun.harshit.keelmoney.insights;

import functions.TwoArgFunction;

import modifiers.ElementModifier;

import runtime.Composer2;

import fun.harshit.keelmoney.markets.MarketsSectionKt;

public final class SectionInvoker implements TwoArgFunction {
    public final int $type;
    public final ElementModifier modifier;
    public final int first;
    public final int second;

    public SectionInvoker(int first, int second, int type, ElementModifier modifier) {
        this.$type = type;
        this.modifier = modifier;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        int $type = this.$type;
        Composer2 a = (Composer2) composer;
        int n = (Integer) changed;
        switch ($type) {
            case 0:
                return InsightsKitKt.renderHairline(this.modifier, this.first, this.second, a, n);
            case 1:
                return MarketsSectionKt.recomposeTakeoverScreen(this.modifier, this.first, this.second, a, n);
            default:
                return MarketsSectionKt.recomposeMarketsSettings(this.modifier, this.first, this.second, a, n);
        }
    }
}
