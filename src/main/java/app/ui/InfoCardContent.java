/*
 * Stores the arguments of one FieldFactory.field call and replays them with the given composer on
 * each invoke; the second argument is ignored.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class InfoCardContent implements Function2 {
    public final String title;
    public final String subtitle;
    public final X.q_2 modifier;
    public final String label;
    public final String description;
    public final Function0 onClick;
    public final Function2 content;
    public final int flags;

    @Override
    public final Object invoke(Object o, Object o1) {
        L.m_2 composer = (L.m_2) o;
        // Bit 0 of flags is set before L.d_2.a0, so 4 becomes 5 and 5 stays 5. The content
        // Function2 is passed straight through as the slot for field.
        int changedFlags = L.d_2.a0(this.flags | 1);
        FieldFactory.field(this.title, this.subtitle, this.modifier, this.label, this.description, this.onClick, this.content, composer, changedFlags);
        return Unit.INSTANCE;
    }

    public InfoCardContent(String title, String subtitle, X.q_2 modifier, String label, String description, Function0 onClick, Function2 content, int flags) {
        this.title = title;
        this.subtitle = subtitle;
        this.modifier = modifier;
        this.label = label;
        this.description = description;
        this.onClick = onClick;
        this.content = content;
        this.flags = flags;
    }
}
