/*
 * Turns two Float arguments into a d0.e_2 point relative to the stored origin, with the formula
 * picked by variant.
 */
package app.ui;

public final class OffsetCalculator implements W1.e_2 {
  public final float originX;

  public final float originY;

  public final int variant;

  @Override
  public final Object invoke(final Object obj, final Object obj2) {
    final float x = (Float) obj;
    final float y = (Float) obj2;
    // With origin (100, 40) and arguments (10, 5), variant 0 gives (70, 5) and any other variant
    // gives (90, 35).
    switch (this.variant) {
      case 0: {
        return new d0.e_2(Q0.c_2.d(this.originX - this.originY + x, y));
      }
      default: {
        return new d0.e_2(Q0.c_2.d(this.originX - x, this.originY - y));
      }
    }
  }

  public OffsetCalculator(final float originX, final float originY, final int variant) {
    this.variant = variant;
    this.originX = originX;
    this.originY = originY;
  }
}
