/*
 * Places each measured child in turn, beginning at minus the value state.h() reports, with (width
 * − c) / 2 passed as the other coordinate so that children sit centred within width.
 */
package app.ui;

import java.util.ArrayList;

public final class BarLayoutAction implements W1.c_2 {
  public final L.f0_2 state;
  public final int width;

  public final int spacing;

  public final ArrayList placeables;

  @Override
  public final Object invoke(final Object obj) {
    final t0.V_2 scope = (t0.V_2)obj;
    final float gap = FieldFactory.gap;
    int n = -(int)((L.n0_2)this.state).h();
    for (t0.W_2 placeable : (ArrayList<t0.W_2>) this.placeables) {
      t0.V_2.f(scope, placeable, n, (this.width - placeable.c) / 2);
      // With h() of 30, spacing 8 and children whose b is 40, the running offsets are -30, 18 and
      // 66.
      n += placeable.b + this.spacing;
    }
    return J1.H_2.a;
  }

  public BarLayoutAction(final ArrayList placeables, final L.f0_2 state, final int width, final int spacing) {
    this.placeables = placeables;
    this.state = state;
    this.width = width;
    this.spacing = spacing;
  }
}
