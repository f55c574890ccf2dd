/*
 * Draws a series of numbers onto the draw context passed to invoke. Kind 0 builds and strokes a
 * polyline here. Kinds 1, 2 and 3 hand the same values and color to sparkline or trend functions
 * in other classes, and any other kind goes to MarketBoardsKt.drawSparkline. In the inline path,
 * points are spaced evenly by index along one axis and scaled between the list's minimum and
 * maximum along the other.
 */
package app.ui;

import fun.harshit.keelmoney.insights.InsightsKitKt;
import fun.harshit.keelmoney.markets.ui.ChartsKt;
import fun.harshit.keelmoney.markets.ui.DsExtraPaperKt;
import fun.harshit.keelmoney.markets.ui.MarketBoardsKt;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class ChartDrawer implements W1.c_2 {
    public final int kind;
    public final List values;
    public final long color;

    @Override
    public final Object invoke(Object o) {
        switch (kind) {
            case 0:
                g0.f_2 drawContext = (g0.f_2) o;
                List values = this.values;

                // With fewer than two values nothing is drawn, yet J1.H_2.a is still returned.
                // This guard also keeps the divisor size - 1 used for the x position from reaching
                // zero.
                if (values.size() >= 2) {
                    Iterator iterator = values.iterator();
                    if (!iterator.hasNext()) {
                        throw new NoSuchElementException();
                    }
                    // The first pass finds the minimum and the second pass finds the maximum. Each
                    // pass iterates the list anew, so the list must not change between passes.
                    float lo = ((Number) iterator.next()).floatValue();
                    while (iterator.hasNext()) {
                        lo = Math.min(lo, ((Number) iterator.next())
                                .floatValue());
                    }

                    Iterator iterator2 = values.iterator();
                    if (!iterator2.hasNext()) {
                        throw new NoSuchElementException();
                    }
                    float max = ((Number) iterator2.next()).floatValue();
                    while (iterator2.hasNext()) {
                        max = Math.max(max, ((Number) iterator2.next())
                                .floatValue());
                    }

                    float hi = max;
                    int position = 0;

                    float span = hi - lo;
                    Float spanOrNull = span;
                    // The negated test also catches NaN. When all values are equal, span is 0 and
                    // the divisor falls back to 1; every (invoke - lo) is then 0, so each point
                    // gets the same y.
                    if (!(span > 0F)) {
                        spanOrNull = null;
                    }
                    float fraction = spanOrNull != null ? spanOrNull.floatValue() : 1F;
                    e0.k_2 path = e0.o0_2.h();
                    Iterator iterator3 = values.iterator();

                    while (iterator3.hasNext()) {
                        float invoke = ((Number) iterator3.next()).floatValue();

                        int value = position + 1;
                        if (position < 0) {
                            K1.r_2.M();
                            throw null;
                        }

                        // Worked example with values [2, 4, 6], d0.k_2.d(...) = 200 and
                        // d0.k_2.b(...) = 100. lo is 2 and the divisor is 4, so x is 0, 100, 200
                        // and y is 100, 50, 0. The largest value lands at y 0.
                        float amount = d0.k_2.d(drawContext.e()) *
                                position / (values.size() - 1);
                        float f = d0.k_2.b(drawContext.e()) -
                                d0.k_2.b(drawContext.e()) *
                                        ((invoke - lo) / fraction);

                        // The first point goes through path.h and each later point through path.g,
                        // so all points join into one path.
                        if (position == 0) {
                            path.h(amount, f);
                        } else {
                            path.g(amount, f);
                        }
                        position = value;
                    }

                    g0.k_2.Companion.getClass();
                    // Stroke width is FieldSetterLambda.strokeWidth passed through drawContext.z
                    // before the g0.k_2 stroke is built with it.
                    float z = drawContext
                            .z(FieldSetterLambda.strokeWidth);

                    e0.y0_2.Companion.getClass();
                    e0.A0_2.Companion.getClass();
                    g0.k_2 stroke = new g0.k_2(
                            z, 0F, 1, 1,
                            null, 18);
                    g0.f_2.e0(drawContext, path, this.color, 0F, stroke, 52);
                }
                return J1.H_2.a;

            case 1:
                g0.f_2 drawContext2 = (g0.f_2) o;
                return InsightsKitKt.drawSparkline(this.values, color,
                        drawContext2);

            case 2:
                g0.f_2 drawContext3 = (g0.f_2) o;
                return ChartsKt.drawLineTrend(this.values, color,
                        drawContext3);

            case 3:
                g0.f_2 drawContext4 = (g0.f_2) o;
                return DsExtraPaperKt
                        .drawSparkline(this.values, color, drawContext4);

            default:
                g0.f_2 drawContext5 = (g0.f_2) o;
                return MarketBoardsKt.drawSparkline(
                        this.values, color, drawContext5);
        }
    }

    public ChartDrawer(List values, long color, int kind) {
        this.kind = kind;
        this.values = values;
        this.color = color;
    }
}
