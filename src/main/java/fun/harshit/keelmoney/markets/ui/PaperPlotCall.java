/*
 * Keeps a plot, a color, a modifier, a stroke width and two int values so a mini line can be
 * re-rendered later as a two-argument function of a Composer2 and an Integer. invoke hands the six
 * values and those two arguments to one of two DsExtraPaperKt functions picked by kind.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PaperPlot;
import functions.TwoArgFunction;
import modifiers.UiModifier;
import runtime.Composer2;

public final class PaperPlotCall implements TwoArgFunction {
    // Selects which mini line function the call is forwarded to.
    public final int kind;
    public final PaperPlot plot;
    /**
     * This class does no conversion; it passes the color on as a raw long.
     */
    public final long color;
    public final UiModifier modifier;
    public final float strokeWidth;
    public final int changed;
    public final int defaults;

    public PaperPlotCall(PaperPlot plot, long color, UiModifier modifier, float strokeWidth, int changed, int defaults, int kind) {
        this.kind = kind;
        this.plot = plot;
        this.color = color;
        this.modifier = modifier;
        this.strokeWidth = strokeWidth;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composerArg, Object valueArg) {
        switch (kind) {
            case 0:
                {
                    // A composerArg of the wrong type, or a valueArg that is null or not an
                    // Integer, throws before the target is reached.
                    Composer2 composer = (Composer2) composerArg;
                    int intValue = (Integer) valueArg;
                    int changed = this.changed;
                    int defaults = this.defaults;
                    return DsExtraPaperKt.recomposePaperMiniLine(plot, color, modifier, strokeWidth, changed, defaults, composer, intValue);
                }
            // Every kind except 0 uses the state variant.
            default:
                {
                    Composer2 composer = (Composer2) composerArg;
                    int intValue = (Integer) valueArg;
                    int changed = this.changed;
                    int defaults = this.defaults;
                    return DsExtraPaperKt.recomposeMiniLineState(plot, color, modifier, strokeWidth, changed, defaults, composer, intValue);
                }
        }
    }
}
