/*
 * Holds the arguments of one FieldFactory.fieldButton call and replays them with the given
 * composer each time invoke runs; the second argument is ignored.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ButtonContent implements Function2 {
    public final String text;
    public final Function0 onClick;
    public final boolean enabled;
    public final long color;
    public final X.q_2 modifier;
    public final int flags;

    @Override
    public final Object invoke(Object o, Object o1) {
        L.m_2 composer = (L.m_2) o;
        // Bit 0 is forced on before L.d_2.a0, so stored flags of 6 become 7 and odd flags stay as
        // they are.
        int changedFlags = L.d_2.a0(this.flags | 1);
        FieldFactory.fieldButton(this.text, this.onClick, this.enabled, this.color, this.modifier, composer, changedFlags);
        return Unit.INSTANCE;
    }

    public ButtonContent(String text, Function0 onClick, boolean enabled, long color, X.q_2 modifier, int flags) {
        this.text = text;
        this.onClick = onClick;
        this.enabled = enabled;
        this.color = color;
        this.modifier = modifier;
        this.flags = flags;
    }
}
