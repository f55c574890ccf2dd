/*
 * Maps two Float arguments to a d0.e_2 point: with origin (100, 200), extent 50 and arguments (10,
 * 30), it yields (70, 160).
 */
package app.ui;

public final class DiagonalOffset implements W1.e_2 {
  public final float originX;

  public final float originY;

  public final float extent;

  @Override
  public final Object invoke(final Object obj, final Object obj2) {
      final float floatValue = (Float) obj;
    final float floatValue2 = (Float) obj2;
    return new d0.e_2(Q0.c_2.d(this.originX - floatValue2, this.originY - this.extent + floatValue));
  }

  public DiagonalOffset(final float originX, final float originY, final float extent) {
    this.originX = originX;
    this.originY = originY;
    this.extent = extent;
  }
}
