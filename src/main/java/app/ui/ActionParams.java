/*
 * Immutable description of one action entry: a label, the action to run, an enabled flag, an
 * optional icon, and a secondary text that the constructor always sets to null.
 */
package app.ui;

public final class ActionParams {

    public final String label;

    public final W1.a_2 action;

    public final boolean enabled;

    public final String secondary;

    public final k0.g_2 icon;

    // Bits 4 and 16 of mask select the defaults for enabled and icon.
    public ActionParams(String label,
            W1.a_2 action, boolean enabled,
            k0.g_2 icon, int mask) {
        // Worked example: passing mask 4 stores enabled as false even when true was passed; mask
        // 20 sets both bits, so enabled becomes false and icon becomes null.
        boolean enable0 = (mask & 4) != 0 ? false : enabled;
        k0.g_2 icon0 = (mask & 16) != 0 ? null : icon;
        this.label = label;
        this.action = action;
        this.enabled = enable0;
        this.secondary = null;
        this.icon = icon0;
    }
}
