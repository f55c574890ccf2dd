/*
 * Captures the arguments for one of four content calls and makes that call when invoked with two
 * arguments; the kind field picks the target. Kind 0 draws through PaperLists.paperList, kinds 1
 * and 2 forward to extraPaperContent and extraPaperItems, and any other kind goes to
 * Containers.container.
 */
package app.ui;

import fun.harshit.keelmoney.markets.ui.DsExtraPaperKt;

import java.util.List;

public final class ExtraPaperLambda implements W1.e_2 {
    public final int kind;
    public final X.q_2 modifier;
    public final float size;
    /**
     * Typed as Object because it holds a List for kinds 0 to 2 and a T.b_2 for kind 3; invoke
     * casts it per kind, so a mismatched pairing throws ClassCastException.
     */
    public final Object content;
    public final int flags;
    public final int changed;

    public ExtraPaperLambda(X.q_2 modifier, int flags, float size, List content, int changed) {
        this.kind = 0;
        this.modifier = modifier;
        this.flags = flags;
        this.size = size;
        this.content = content;
        this.changed = changed;
    }

    /**
     * This is the only constructor that takes the kind as an argument; the other two fix it at 0
     * and 3.
     */
    public ExtraPaperLambda(List content, X.q_2 modifier, float size, int flags, int changed, int kind) {
        this.kind = kind;
        this.content = content;
        this.modifier = modifier;
        this.size = size;
        this.flags = flags;
        this.changed = changed;
    }

    public ExtraPaperLambda(X.q_2 modifier, float size, T.b_2 content, int flags, int changed) {
        this.kind = 3;
        this.modifier = modifier;
        this.size = size;
        this.content = content;
        this.flags = flags;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.kind) {
            case 0:
                final L.m_2 obj1 = (L.m_2) p1;
                ((Integer)p2).intValue();
                PaperLists.paperList((List)this.content, this.modifier, this.size, obj1, this.flags, L.d_2.a0(this.changed | 0x1));
                return J1.H_2.a;
            case 1:
                // Kinds 1 and 2 pass changed and the second argument through unaltered, without
                // setting any bit.
                return DsExtraPaperKt.extraPaperContent((List)this.content, this.modifier, this.size, this.flags, this.changed, (L.m_2)p1, ((Integer)p2).intValue());
            case 2:
                return DsExtraPaperKt.extraPaperItems((List)this.content, this.modifier, this.size, this.flags, this.changed, (L.m_2)p1, ((Integer)p2).intValue());
            default:
                final L.m_2 obj2 = (L.m_2) p1;
                ((Integer)p2).intValue();
                // Here the lowest bit is set on flags rather than on changed, so flags of 6
                // becomes 7, while changed is passed as stored.
                Containers.container(this.modifier, this.size, (T.b_2)this.content, obj2, L.d_2.a0(this.flags | 0x1), this.changed);
                return J1.H_2.a;
        }
    }
}
