/*
 * Holds a tag, an enabled flag and a mode, and on each invoke casts its argument to C0.A_2 and
 * hands the stored values to C0.y_2 or C0.n_2, with the mode choosing which calls run and in what
 * order.
 */
package app.ui;

/** Semantics block that applies the enabled state and tag, depending on mode. */
public final class ActionToggleLambda implements W1.c_2 {
    public final String tag;
    public final boolean enabled;

    /**
     * Mode 0 and mode 2 run identical steps, and mode 1 reaches the setter only when enabled is
     * true and tag is non-null. Every other value takes the default branch, including the 3 set by
     * the two-argument constructor.
     */
    public final int mode;

    public ActionToggleLambda(String tag, boolean enabled) {
        // The two-argument form always lands in the default branch. Unlike modes 0 and 2, that
        // branch calls C0.y_2.e even when tag is null, and it runs it before C0.y_2.i.
        this.mode = 3;
        this.tag = tag;
        this.enabled = enabled;
    }

    public ActionToggleLambda(String tag, int mode, boolean enabled) {
        this.mode = mode;
        this.enabled = enabled;
        this.tag = tag;
    }
    @Override public Object invoke(Object obj) {
        switch (mode) {
            case 0: {
                // An argument that is not a C0.A_2 throws ClassCastException before any call is
                // made.
                C0.A_2 setter = (C0.A_2) obj;
                C0.y_2.i(enabled, setter);
                if (tag != null) C0.y_2.e(tag, setter);
                return J1.H_2.a;
            }
            case 1: {
                C0.A_2 setter = (C0.A_2) obj;
                if (enabled && tag != null) {
                    ((C0.n_2) setter).b(C0.w_2.D, tag);
                }
                return J1.H_2.a;
            }
            case 2: {
                C0.A_2 setter = (C0.A_2) obj;
                C0.y_2.i(enabled, setter);
                if (tag != null) C0.y_2.e(tag, setter);
                return J1.H_2.a;
            }
            default: {
                C0.A_2 setter = (C0.A_2) obj;
                C0.y_2.e(tag, setter);
                C0.y_2.i(enabled, setter);
                C0.y_2.h(0, setter);
                return J1.H_2.a;
            }
        }
    }
}
