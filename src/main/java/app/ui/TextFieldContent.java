/*
 * Stores the full argument list of AppTheme.showCacheChip and replays it with the supplied
 * composer on each invoke. The second argument is ignored, and every value is passed exactly as it
 * was stored at construction.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class TextFieldContent implements Function2 {
    public final String label;
    public final X.q_2 modifier;
    public final String hint;
    public final Function2 leading;
    public final String value;
    public final long textSize;
    public final Function2 trailing;
    public final boolean enabled;
    public final Function0 shape;
    public final boolean readOnly;
    public final boolean singleLine;
    public final int maxLines;
    public final int minLines;
    public final int changedMask;
    public final int changedMask2;

    @Override
    public final Object invoke(Object o, Object o1) {
        L.m_2 composer = (L.m_2) o;
        // The first flags value comes from minLines with bit 0 forced on, so minLines 0 gives
        // a0(1). changedMask goes through a0 without that bit, and changedMask2 is passed raw.
        int changedFlags = L.d_2.a0(this.minLines | 1);
        int changedFlags2 = L.d_2.a0(this.changedMask);
        // The arguments follow constructor order up to maxLines, then the composer, then the three
        // flag values.
        AppTheme.showCacheChip(this.label, this.modifier, this.hint, this.leading, this.value, this.textSize, this.trailing, this.enabled, this.shape, this.readOnly, this.singleLine, this.maxLines, composer, changedFlags, changedFlags2, this.changedMask2);
        return Unit.INSTANCE;
    }

    public TextFieldContent(String label, X.q_2 modifier, String hint, Function2 leading, String value, long textSize, Function2 trailing, boolean enabled, Function0 shape, boolean readOnly, boolean singleLine, int maxLines, int minLines, int changedMask, int changedMask2) {
        this.label = label;
        this.modifier = modifier;
        this.hint = hint;
        this.leading = leading;
        this.value = value;
        this.textSize = textSize;
        this.trailing = trailing;
        this.enabled = enabled;
        this.shape = shape;
        this.readOnly = readOnly;
        this.singleLine = singleLine;
        this.maxLines = maxLines;
        this.minLines = minLines;
        this.changedMask = changedMask;
        this.changedMask2 = changedMask2;
    }
}
