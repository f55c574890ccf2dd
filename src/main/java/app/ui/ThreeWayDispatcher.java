/*
 * Replays one of three calls with stored arguments: variant 0 calls Components.ContentBox, 1 calls
 * FieldFactory.FieldBox, and any other value calls ComposeHelpers.PanelBox. The composer comes
 * from the first argument, and the second argument is ignored.
 */
package app.ui;

public final class ThreeWayDispatcher implements W1.e_2 {
  public final T.b_2 content;
  public final int changed;
  public final int variant;
  public final X.q_2 modifier;

  @Override
  public final Object invoke(final Object o, final Object o2) {
    final L.m_2 composer = (L.m_2)o;
    // Every branch passes the same modifier and content, and sets bit 0 of changed before
    // L.d_2.a0.
    switch (this.variant) {
        case 0: {
          Components.ContentBox(this.modifier, this.content, composer, L.d_2.a0(this.changed | 0x1));
          return J1.H_2.a;
        }
        case 1: {
          FieldFactory.FieldBox(this.modifier, this.content, composer, L.d_2.a0(this.changed | 0x1));
          return J1.H_2.a;
        }
        default: {
          ComposeHelpers.PanelBox(this.modifier, this.content, composer, L.d_2.a0(this.changed | 0x1));
          return J1.H_2.a;
        }
    }
  }

  public ThreeWayDispatcher(final X.q_2 modifier, final T.b_2 content, final int changed, final int variant) {
    this.variant = variant;
    this.modifier = modifier;
    this.content = content;
    this.changed = changed;
  }
}
