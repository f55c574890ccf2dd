/*
 * Holds one static value, built once at class initialisation by n0.f_2.s from a ThemeValue(7).
 */
package app.ui;

public abstract class ThemeDefaults {

    public static final J1.r_2 defaults;

    static {
        J0.r_2.Companion.getClass();
        defaults = n0.f_2.s(new ThemeValue(7));
    }

}
