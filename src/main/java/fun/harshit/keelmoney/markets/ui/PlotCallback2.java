/*
 * Composable two-argument callback that binds a target object, a float and flags. It renders an
 * embedded panel for kind 0, builds one for kind 1, and draws a themed background strip for any
 * other kind.
 */
package fun.harshit.keelmoney.markets.ui;

import H1.AppTheme;
import J1.UnitValue;
import L.ChangedFlags;
import L.Composer2;
import W1.TwoArgFunction;
import X.Modifier;

public final class PlotCallback2 implements TwoArgFunction {
    public final int kind;
    public final Object target;
    public final float value;
    public final int flags;

    public PlotCallback2(Object target, float value, int flags, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int kind = this.kind;
        int flags = this.flags;
        float value = this.value;
        Object target = this.target;
        Composer2 composer = (Composer2) composerArg;
        int intValue = ((Integer) changedArg).intValue();
        switch (kind) {
            case 0:
                return PlotUiKt.EmbedPanel((String) target, value, flags, composer, intValue);
            case 1:
                return PlotUiKt.buildEmbedPanel((String) target, value, flags, composer, intValue);
            default:
                // Unlike the other branches, the default sets the lowest bit of the stored flags
                // before passing them through ChangedFlags.update, so flags 6 becomes 7. The
                // changed value from the call is not passed on.
                AppTheme.BackgroundStrip((Modifier) target, value, composer, ChangedFlags.update(flags | 1));
                // The default branch returns the shared UnitValue instance rather than anything
                // from BackgroundStrip.
                return UnitValue.INSTANCE;
        }
    }
}
