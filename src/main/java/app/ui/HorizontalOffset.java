/*
 * Maps arguments (a, b) to the point (b, extent − a), so extent 100 with (30, 5) gives (5, 70).
 */
package app.ui;

public final class HorizontalOffset implements W1.e_2 {
  public final float extent;

  @Override
  public final Object invoke(final Object obj, final Object obj2) {
      final float floatValue = (Float) obj;
    return new d0.e_2(Q0.c_2.d((Float) obj2, this.extent - floatValue));
  }

  public HorizontalOffset(final float extent) {
    this.extent = extent;
  }
}
