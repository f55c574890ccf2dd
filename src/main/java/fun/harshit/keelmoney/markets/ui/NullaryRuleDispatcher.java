/*
 * Carries a source object, two V.x_2 values and seven L.j0 states, and passes all ten to saveRule,
 * runRule or loadRule. Cases 0 and 1 cast source to W1.f_2 and the default casts it to String, so
 * the runtime type of source must match the selector. Source is the only untyped field, so invoke
 * casts nothing else.
 */
package fun.harshit.keelmoney.markets.ui;

// No-argument lambda holder passing the rule editor's states on; caseSelector picks which body runs.
public final class NullaryRuleDispatcher implements W1.a_2 {
    public final Object source;
    public final L.j0 first;
    public final V.x_2 second;
    public final V.x_2 third;
    public final L.j0 fourth;
    public final L.j0 fifth;
    public final L.j0 sixth;
    public final L.j0 seventh;
    public final L.j0 eighth;
    public final L.j0 ninth;
    public final int caseSelector;

    /**
     * The caller supplies the selector here, and source is typed W1.f_2, which matches the casts
     * in cases 0 and 1; the default branch casts source to String instead.
     */
    public NullaryRuleDispatcher(W1.f_2 source, L.j0 first, V.x_2 second, V.x_2 third, L.j0 fourth, L.j0 fifth, L.j0 sixth, L.j0 seventh, L.j0 eighth, L.j0 ninth, int caseSelector) {
        this.caseSelector = caseSelector;
        this.source = source;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.seventh = seventh;
        this.eighth = eighth;
        this.ninth = ninth;
    }

    /**
     * Fixes the selector at 2, which reaches the default loadRule branch, and takes first as its
     * fourth parameter, after the two V.x_2 values.
     */
    public NullaryRuleDispatcher(String source, V.x_2 second, V.x_2 third, L.j0 first, L.j0 fourth, L.j0 fifth, L.j0 sixth, L.j0 seventh, L.j0 eighth, L.j0 ninth) {
        this.caseSelector = 2;
        this.source = source;
        this.second = second;
        this.third = third;
        this.first = first;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.seventh = seventh;
        this.eighth = eighth;
        this.ninth = ninth;
    }

    @Override
    public final Object invoke() {
        switch (this.caseSelector) {
            case 0:
                W1.f_2 paper = (W1.f_2) this.source;
                // Cases 0 and 1 read the fields in declaration order, first through ninth, and
                // pass them identically; only the handler method differs.
                L.j0 name = this.first;
                V.x_2 entry = this.second;
                V.x_2 exit = this.third;
                L.j0 slRaw = this.fourth;
                L.j0 tpRaw = this.fifth;
                L.j0 trailing = this.sixth;
                L.j0 exitFlat = this.seventh;
                L.j0 text = this.eighth;
                L.j0 text2 = this.ninth;
                return RuleBuilderKt$RuleBuilder$2$1$1$2.saveRule(paper, name, entry, exit, slRaw, tpRaw, trailing, exitFlat, text, text2);
            case 1:
                W1.f_2 paper2 = (W1.f_2) this.source;
                L.j0 name2 = this.first;
                V.x_2 entry2 = this.second;
                V.x_2 exit2 = this.third;
                L.j0 slRaw2 = this.fourth;
                L.j0 tpRaw2 = this.fifth;
                L.j0 trailing2 = this.sixth;
                L.j0 exitFlat2 = this.seventh;
                L.j0 text3 = this.eighth;
                L.j0 text4 = this.ninth;
                return RuleBuilderKt$RuleBuilder$2$1$1$2.runRule(paper2, name2, entry2, exit2, slRaw2, tpRaw2, trailing2, exitFlat2, text3, text4);
            default:
                String name3 = (String) this.source;
                V.x_2 entry3 = this.second;
                V.x_2 exit3 = this.third;
                // The default passes the two V.x_2 values before first, matching its constructor's
                // parameter order rather than the field order used by cases 0 and 1.
                L.j0 editingName = this.first;
                L.j0 sl = this.fourth;
                L.j0 tp = this.fifth;
                L.j0 trailing3 = this.sixth;
                L.j0 exitFlat3 = this.seventh;
                L.j0 entrySide = this.eighth;
                L.j0 exitSide = this.ninth;
                return RuleBuilderKt$RuleBuilder$2$1$1$1$1$2$3.loadRule(name3, entry3, exit3, editingName, sl, tp, trailing3, exitFlat3, entrySide, exitSide);
        }
    }
}
