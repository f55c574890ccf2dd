package app.ui;

public final class FontSpec {
  public final String family;
  public final IconVariant style;

  public FontSpec(final String family, final IconVariant style) {
    this.family = family;
    this.style = style;
  }

  /**
   * Without a style the spec uses IconVariant.Regular.
   */
  public FontSpec(final String s) {
    this(s, IconVariant.Regular);
  }
}
