/*
 * Captures the fifteen values of one AppTheme.groupRow call and replays them when invoked with two
 * arguments, the second unused. The first thirteen fields are forwarded unchanged and in
 * constructor order, which must stay aligned with the groupRow parameters because neighbouring
 * parameters share types, such as the three booleans before count. changed gets its lowest bit set
 * before going through L.d_2.a0, while changedFlags goes through L.d_2.a0 as stored.
 */
package app.ui;

public final class ScreenContentLambda implements W1.e_2 {
    public final X.q_2 modifier;
    public final r.l_2 settings;
    public final boolean enabled;
    public final String title;
    public final String subtitle;
    public final W1.e_2 leadingContent;
    public final String label;
    /**
     * Unlike the int fields, this is a long, matching the long slot in the groupRow call.
     */
    public final long durationMillis;
    public final W1.e_2 trailingContent;
    public final boolean selected;
    public final boolean expanded;
    public final boolean visible;
    public final int count;
    public final int changed;
    public final int changedFlags;

    public ScreenContentLambda(X.q_2 modifier, r.l_2 settings, boolean enabled, String title, String subtitle, W1.e_2 leadingContent, String label, long durationMillis, W1.e_2 trailingContent, boolean selected, boolean expanded, boolean visible, int count, int changed, int changedFlags) {
        this.modifier = modifier;
        this.settings = settings;
        this.enabled = enabled;
        this.title = title;
        this.subtitle = subtitle;
        this.leadingContent = leadingContent;
        this.label = label;
        this.durationMillis = durationMillis;
        this.trailingContent = trailingContent;
        this.selected = selected;
        this.expanded = expanded;
        this.visible = visible;
        this.count = count;
        this.changed = changed;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        final L.m_2 obj1 = (L.m_2)p1;
        ((Integer)p2).intValue();
        // For example, changed of 8 is passed as 9 and changedFlags of 8 as 8.
        AppTheme.groupRow(this.modifier, this.settings, this.enabled, this.title, this.subtitle, this.leadingContent, this.label, this.durationMillis, this.trailingContent, this.selected, this.expanded, this.visible, this.count, obj1, L.d_2.a0(this.changed | 0x1), L.d_2.a0(this.changedFlags));
        return J1.H_2.a;
    }
}
