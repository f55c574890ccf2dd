/*
 * Captures fourteen values at construction and, on each no-argument invoke, forwards them
 * unchanged to MarketAlertsKt.onSaveClick, returning whatever that call returns. No logic runs
 * here beyond the forwarding, and every call reuses the same references fixed in the constructor.
 */
package fun.harshit.keelmoney.markets.ui;

public final class ActionRowBuilder implements W1.a_2 {
    public final W1.a_2 inner;
    public final L.j0 state;
    public final V.x_2 styler;
    public final m2.c_2 navigator;
    public final L.j0 anchor;
    public final L.j0 pivot;
    public final String title;
    public final String subtitle;
    public final String footer;
    public final L.j0 leading;
    public final L.j0 trailing;
    public final L.j0 actions;
    public final L.j0 overflow;
    public final L.g0_2 options;

    public ActionRowBuilder(W1.a_2 inner, L.j0 state, V.x_2 styler, m2.c_2 navigator, L.j0 anchor, L.j0 pivot, String title, String subtitle, String footer, L.j0 leading, L.j0 trailing, L.j0 actions, L.j0 overflow, L.g0_2 options) {
        this.inner = inner;
        this.state = state;
        this.styler = styler;
        this.navigator = navigator;
        this.anchor = anchor;
        this.pivot = pivot;
        this.title = title;
        this.subtitle = subtitle;
        this.footer = footer;
        this.leading = leading;
        this.trailing = trailing;
        this.actions = actions;
        this.overflow = overflow;
        this.options = options;
    }

    @Override
    public final Object invoke() {
        // The argument order mirrors the constructor and must match onSaveClick's parameters.
        // Seven of them share the L.j0 type, so swapping two would still compile but would pass
        // the wrong values.
        return MarketAlertsKt.onSaveClick(this.inner, this.state, this.styler, this.navigator, this.anchor, this.pivot, this.title, this.subtitle, this.footer, this.leading, this.trailing, this.actions, this.overflow, this.options);
    }
}
