/*
 * Stores the arguments of a position and step chart call so it can be replayed as a two-argument
 * function of a Composer2 and an Integer. invoke forwards the eight stored values and those two to
 * one of two DsExtraPaperKt functions picked by kind. The argument order is the same in both
 * branches.
 */
package fun.harshit.keelmoney.markets.ui;

import functions.TwoArgFunction;
import modifiers.UiModifier;
import runtime.Composer2;

import java.util.List;

public final class DsExtraSeriesCall implements TwoArgFunction {
    // Selects which paper function the call is forwarded to.
    public final int kind;
    public final List positions;
    public final List steps;
    public final int startIndex;
    public final int endIndex;
    public final UiModifier modifier;
    public final float scale;
    public final int changed;
    public final int defaults;

    public DsExtraSeriesCall(List positions, List steps, int startIndex, int endIndex, UiModifier modifier, float scale, int changed, int defaults, int kind) {
        this.kind = kind;
        this.positions = positions;
        this.steps = steps;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.modifier = modifier;
        this.scale = scale;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composerArg, Object valueArg) {
        switch (kind) {
            case 0:
                {
                    // A first argument that is not a Composer2, or a second argument that is null
                    // or not an Integer, throws before the target is called.
                    Composer2 composer = (Composer2) composerArg;
                    int intValue = (Integer) valueArg;
                    int changed = this.changed;
                    int defaults = this.defaults;
                    return DsExtraPaperKt.recomposePositionStep(positions, steps, startIndex, endIndex, modifier, scale, changed, defaults, composer, intValue);
                }
            // Any kind other than 0 selects the state variant.
            default:
                {
                    Composer2 composer = (Composer2) composerArg;
                    int intValue = (Integer) valueArg;
                    int changed = this.changed;
                    int defaults = this.defaults;
                    return DsExtraPaperKt.recomposePositionStepState(positions, steps, startIndex, endIndex, modifier, scale, changed, defaults, composer, intValue);
                }
        }
    }
}
