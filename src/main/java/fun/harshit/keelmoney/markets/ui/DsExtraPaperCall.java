/*
 * Holds every argument of a candle chart call so it can be replayed later as a two-argument
 * function of a Composer2 and an Integer. invoke casts the first argument to Composer2 and unboxes
 * the second. It then passes the seventeen stored values and those two to one of two
 * DsExtraPaperKt functions picked by kind. Both branches pass the same arguments in the same
 * order; only the target differs.
 */
package fun.harshit.keelmoney.markets.ui;

import functions.NoArgFunction;
import functions.OneArgFunction;
import functions.TwoArgFunction;
import modifiers.UiModifier;
import runtime.Composer2;

import java.util.List;

public final class DsExtraPaperCall implements TwoArgFunction {
    // Selects which candle chart function the call is forwarded to.
    public final int kind;
    public final List candles;
    public final List overlays;
    public final List markers;
    public final int startIndex;
    public final int visibleCount;
    public final String title;
    /**
     * This is a boxed Integer, so it can be null; it is passed on as is and never unboxed here.
     */
    public final Integer selectedIndex;
    public final OneArgFunction onSelect;
    public final OneArgFunction onScroll;
    public final OneArgFunction onZoom;
    public final OneArgFunction onToggle;
    public final NoArgFunction onDismiss;
    public final UiModifier modifier;
    public final float height;
    /**
     * changed, changed1 and defaults are only passed through, unchanged, as the int arguments just
     * before the composer.
     */
    public final int changed;
    public final int changed1;
    public final int defaults;

    /**
     * kind is the last constructor parameter even though it is the first field.
     */
    public DsExtraPaperCall(List candles, List overlays, List markers, int startIndex, int visibleCount, String title, Integer selectedIndex, OneArgFunction onSelect, OneArgFunction onScroll,
            OneArgFunction onZoom, OneArgFunction onToggle, NoArgFunction onDismiss, UiModifier modifier, float height, int changed, int changed1, int defaults, int kind) {
        this.kind = kind;
        this.candles = candles;
        this.overlays = overlays;
        this.markers = markers;
        this.startIndex = startIndex;
        this.visibleCount = visibleCount;
        this.title = title;
        this.selectedIndex = selectedIndex;
        this.onSelect = onSelect;
        this.onScroll = onScroll;
        this.onZoom = onZoom;
        this.onToggle = onToggle;
        this.onDismiss = onDismiss;
        this.modifier = modifier;
        this.height = height;
        this.changed = changed;
        this.changed1 = changed1;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composerArg, Object valueArg) {
        int kind = this.kind;
        // The cast runs before the switch, so a composerArg of the wrong type throws
        // ClassCastException whatever the kind.
        Composer2 composer = (Composer2) composerArg;
        switch (kind) {
            case 0:
                {
                    // Unboxing throws NullPointerException if valueArg is null, and the cast
                    // throws ClassCastException if it is not an Integer.
                    int intValue = (Integer) valueArg;
                    int changed1 = this.changed1;
                    int defaults = this.defaults;
                    return DsExtraPaperKt.recomposePaperCandleChart(candles, overlays, markers, startIndex, visibleCount, title, selectedIndex, onSelect, onScroll, onZoom, onToggle, onDismiss, this.modifier, height, changed, changed1, defaults, composer, intValue);
                }
            // Any kind other than 0 selects the state variant.
            default:
                {
                    int intValue = (Integer) valueArg;
                    int changed1 = this.changed1;
                    int defaults = this.defaults;
                    return DsExtraPaperKt.recomposeCandleChartState(candles, overlays, markers, startIndex, visibleCount, title, selectedIndex, onSelect, onScroll, onZoom, onToggle, onDismiss, this.modifier, height, changed, changed1, defaults, composer, intValue);
                }
        }
    }
}
