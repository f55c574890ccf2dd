package app.ui;

public final class FontSpec {
  public final String family;
  public final FontStyle style;

  public FontSpec(final String family, final FontStyle style) {
    this.family = family;
    this.style = style;
  }

  /**
   * Without a style the spec uses FontStyle.Regular.
   */
  public FontSpec(final String s) {
    this(s, FontStyle.Regular);
  }
}
