/*
 * Stores the arguments of one Components.SplitContent call and replays them when invoked as a
 * W1.e_2 callback; the composer comes from the first argument and the second is ignored.
 */
package app.ui;

public final class DelegatingRender implements W1.e_2 {
  public final int defaults;
  public final int changed;
  public final boolean expanded;
  public final X.q_2 modifier;
  public final float spacing;

  public final T.b_2 firstContent;

  public final T.b_2 secondContent;

  @Override
  public final Object invoke(final Object obj, final Object obj2) {
    final L.m_2 composer = (L.m_2)obj;
    // Bit 0 of changed is always set before it passes through L.d_2.a0, and defaults passes
    // unchanged.
    Components.SplitContent(this.expanded, this.firstContent, this.secondContent, this.modifier, this.spacing, composer, L.d_2.a0(this.changed | 0x1), this.defaults);
    return J1.H_2.a;
  }

  public DelegatingRender(final boolean expanded, final T.b_2 firstContent, final T.b_2 secondContent, final X.q_2 modifier, final float spacing, final int changed, final int defaults) {
    this.expanded = expanded;
    this.firstContent = firstContent;
    this.secondContent = secondContent;
    this.modifier = modifier;
    this.spacing = spacing;
    this.changed = changed;
    this.defaults = defaults;
  }
}
