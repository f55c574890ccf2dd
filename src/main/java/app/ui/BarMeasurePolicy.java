/*
 * Measures every child with constraints built from the incoming width and sums their c values into
 * the height reported to scope.l0. It also works out where dividers fall between children and
 * writes those offsets and thicknesses to the shared LayoutBuffers. The version counter there is
 * bumped only when either array differs, so code watching the version sees no change for an
 * identical layout. Final placement is delegated to PlacementAction.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class BarMeasurePolicy implements t0.L_2 {
  public final LayoutBuffers dividerState;
  public final float defaultThickness;

  public BarMeasurePolicy(final LayoutBuffers dividerState, final float defaultThickness) {
    this.dividerState = dividerState;
    this.defaultThickness = defaultThickness;
  }

  @Override
  public final t0.M_2 f(final t0.N_2 scope, final List list, final long constraints) {
    final int width = Q0.b_2.h(constraints);
    int index = 0;
    final long childConstraints = Q0.c_2.a(width, width, 0, Integer.MAX_VALUE);
    final ArrayList placeables = new ArrayList<>(K1.s_2.N(list, 10));
    final Iterator iterator = list.iterator();
    while (iterator.hasNext()) {
      placeables.add(((t0.K_2) iterator.next()).a(childConstraints));
    }
    int totalHeight = 0;
    for (t0.W_2 placeable : (ArrayList<t0.W_2>) placeables) {
      totalHeight += placeable.c;
    }
    // Divider offsets and thicknesses after every child but the last
    final ArrayList positions = new ArrayList<>();
    final ArrayList thicknesses = new ArrayList<>();
    int offset = 0;
    for (Object placeable : placeables) {
      final int nextIndex = index + 1;
      DividerParentData parentData = null;
      if (index < 0) {
        K1.r_2.M();
        throw null;
      }
      // offset grows before it is recorded, so each position is the end of its child: heights 100,
      // 50 and 80 without parent data give positions 100 and 150 and a total of 230.
      offset += ((t0.W_2) placeable).c;
      final Object data = ((t0.K_2) list.get(index)).h();
      if (data instanceof DividerParentData) {
        parentData = (DividerParentData) data;
      }
      // A child without DividerParentData still gets a divider; only an explicit showDivider of
      // false suppresses it.
      if (index < K1.r_2.G(placeables) && (parentData == null || parentData.showDivider)) {
        positions.add(Float.valueOf(offset));
        Q0.i_2 thickness;
        float thicknessDp;
        // A per-child thickness overrides defaultThickness, and either value passes through
        // scope.z before it is stored.
        if (parentData != null && (thickness = parentData.thickness) != null) {
          thicknessDp = thickness.b;
        } else {
          thicknessDp = this.defaultThickness;
        }
        thicknesses.add(Float.valueOf(scope.z(thicknessDp)));
      }
      index = nextIndex;
    }
    final float[] positionArray = K1.q_2.B0(positions);
    final float[] thicknessArray = K1.q_2.B0(thicknesses);
    final LayoutBuffers state = this.dividerState;
    // Arrays.equals compares contents, so a fresh but identical array leaves both the state and
    // the version untouched.
    if (!Arrays.equals(positionArray, state.positions) || !Arrays.equals(thicknessArray, state.thicknesses)) {
      state.positions = positionArray;
      state.thicknesses = thicknessArray;
      final L.p0_2 version = state.version;
      version.i(version.h() + 1);
    }
    final PlacementAction placement = new PlacementAction(placeables, 0);
    return scope.l0(width, totalHeight, K1.A_2.b, placement);
  }
}
