/*
 * Draws into a g0.f_2 scope in one of two ways chosen by kind. Kind 0 reads points as LineGuides
 * and strokes one horizontal line per guide position in color. Any other kind hands points as an
 * ArrayList to PlotUiKt.drawSeries and returns its result.
 */
package app.ui;

import fun.harshit.keelmoney.markets.ui.PlotUiKt;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ChartDrawAction implements Function1 {
    public final int kind;
    public final Object points;
    public final long color;

    public ChartDrawAction(Object points, int kind, long color) {
        this.kind = kind;
        this.points = points;
        this.color = color;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (this.kind) {
            case 0:
                {
                    g0.f_2 scope = (g0.f_2) p1;
                    LineGuides guides = (LineGuides) this.points;
                    guides.trigger.h();
                    // The stroke width is scope.z(0.5) but never below 1.0, so a result of 0.4
                    // draws 1.0 wide and 1.5 stays 1.5.
                    float strokeWidth = Math.max(1.0F, scope.z((float) 0.5));
                    int rtl;
                    if (scope.getLayoutDirection() == Q0.u_2.Rtl) {
                        rtl = 1;
                    } else {
                        rtl = 0;
                    }
                    // one horizontal line per guide, inset from the start edge
                    int length = guides.positions.length;
                    for (int i = 0; i < length; i++) {
                        float position = guides.positions[i];
                        float inset = guides.insets[i];
                        // In RTL the line starts at 0 and the inset comes off the end; otherwise
                        // it starts at the inset and runs to d0.k_2.d(scope.e()). With that value
                        // at 300 and an inset of 16, LTR spans 16 to 300 and RTL spans 0 to 284.
                        float startX = rtl != 0 ? 0.0F : inset;
                        float endX = d0.k_2.d(scope.e());
                        if (rtl != 0) {
                            endX -= inset;
                        }
                        // The y value is raised by half the stroke, so position 40 with width 2
                        // gives 39.
                        float lineY = position - strokeWidth / 2.0F;
                        long start = Q0.c_2.d(startX, lineY);
                        long end = Q0.c_2.d(endX, lineY);
                        g0.f_2.p(scope, this.color, start, end, strokeWidth, null, 496);
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    g0.f_2 scope = (g0.f_2) p1;
                    return PlotUiKt.drawSeries((ArrayList) this.points, this.color, scope);
                }
        }
    }
}
