/*
 * Stores a colour, flags, a mask and one payload object, and renders one of two pieces of content
 * on invoke. The payload's type is tied to the constructor that was used.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.ui.TabsKt;

// The ordinal picks which function invoke delegates to; payload holds a modifier or a caption.
public final class MarketsTabContent implements W1.e_2 {

    public final int ordinal;

    public final Object payload;

    public final long color;

    public final int flags;

    public final int mask;

    /**
     * Sets ordinal 0, so payload is always an X.q_2 for instances built here.
     */
    public MarketsTabContent(long color, X.q_2 modifier, int flags, int mask) {
        this.ordinal = 0;
        this.color = color;
        this.payload = modifier;
        this.flags = flags;
        this.mask = mask;
    }

    public MarketsTabContent(int flags, int mask, long color, String caption) {
        this.ordinal = 1;
        this.payload = caption;
        this.color = color;
        this.flags = flags;
        this.mask = mask;
    }

    @Override
    public final Object invoke(Object obj, Object arg) {
        switch (this.ordinal) {
            case 0:
                return MarketsKt.relayLineContent(this.color, (X.q_2)this.payload, this.flags, this.mask, (L.m_2)obj, (Integer)arg);

            default:
                // The caption comes before the colour here, unlike relayLineContent above, where
                // the colour leads.
                return TabsKt.captionRender((String)this.payload, this.color, this.flags, this.mask, (L.m_2)obj, (Integer)arg);

        }
    }
}
