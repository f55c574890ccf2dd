/*
 * Builds accessibility callbacks for two kinds of rows from one class. The target slot is an
 * Object holding either a String or a MutableState2, and which constructor is used fixes both
 * $type and how invoke casts target. Because the constructors differ only in parameter order, the
 * overload chosen at the call site decides the case.
 */
package fun.harshit.keelmoney.insights;

import functions.OneArgFunction;

import runtime.MutableState2;

import semantics.EventSink;

public final class RowInvoker implements OneArgFunction {
    public final int $type;
    public final Object target;
    public final boolean flag;

    /** String-arg rows (EventRow). */
    public RowInvoker(String target, boolean flag) {
        // Type 0 tells invoke to read target back as a String.
        this.$type = 0;
        this.target = target;
        this.flag = flag;
    }

    /** State-arg rows (NotesCard). */
    public RowInvoker(boolean flag, MutableState2 target) {
        // Type 1 tells invoke to read target back as a MutableState2.
        this.$type = 1;
        this.flag = flag;
        this.target = target;
    }

    @Override
    public final Object invoke(Object scope) {
        switch ($type) {
            case 0: {
                final EventSink cs = (EventSink) scope;
                final String s = (String) target;
                final boolean z = flag;
                return InsightsEventsKt$EventRow$2.describeExpansion(s, z, cs);
            }

            // Only the second constructor sets type 1, so this branch always sees a MutableState2
            // in target.
            default: {
                final EventSink cs = (EventSink) scope;
                final MutableState2 state = (MutableState2) target;
                final boolean opened = flag;
                return InsightsTechnicalKt$NotesCard$1.announceEvidence(opened, state, cs);
            }
        }
    }
}
