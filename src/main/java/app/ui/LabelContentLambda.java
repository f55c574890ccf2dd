/*
 * Renders one of three label-like pieces, chosen by kind. Kinds 0 and 1 draw the text returned by
 * content.invoke(argument) through H.f2_2.b in the body style, using the accent color when active
 * and the muted color otherwise. Any other kind draws ComposeHelpers.actionButton with content as
 * its label. Each branch first checks changedArg and composer.C(). When the low two bits equal 2
 * and C() returns true, only R() is called and nothing is drawn.
 */
package app.ui;

public final class LabelContentLambda implements W1.e_2 {

    public final int kind;

    /**
     * A W1.c_2 that produces the text in kinds 0 and 1; the button's String label in other kinds.
     */
    public final Object content;

    /**
     * The input to content in kinds 0 and 1; the W1.a_2 handed to the button in other kinds.
     */
    public final Object argument;

    /**
     * Picks the accent color over muted, weight J0.K_2.g over J0.K_2.f in kind 0, and the Danger
     * variant over Primary for the button.
     */
    public final boolean active;

    public LabelContentLambda(int kind, Object content, Object argument, boolean active) {
        this.kind = kind;
        this.content = content;
        this.argument = argument;
        this.active = active;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0: {
                L.m_2 composer = (L.m_2) composerArg;
                if ((((Number) changedArg).intValue() & 3) == 2 && ((L.q_2) composer).C()) {
                    ((L.q_2) composer).R();
                } else {
                    String str = (String) ((W1.c_2) this.content).invoke(this.argument);
                    AppTypography typography = AppTheme.getCurrent().typography;
                    boolean active = this.active;
                    // Colors are read from AppTheme.getCurrent() on every call rather than cached.
                    long color = active ? AppTheme.getCurrent().accent : AppTheme.getCurrent().muted;
                    J0.K_2 fontWeight;
                    if (active) {
                        J0.K_2.Companion.getClass();
                        fontWeight = J0.K_2.g;
                    } else {
                        J0.K_2.Companion.getClass();
                        fontWeight = J0.K_2.f;
                    }
                    H.f2_2.b(str, null, color, 0L, null, fontWeight, null, 0L, null, null, 0L, 0, false, 0, 0, null, typography.body, composer, 0, 0, 65498);
                }
                break;
            }
            case 1: {
                L.m_2 composer2 = (L.m_2) composerArg;
                // This is the same check as in the other branches, written as its negation, so the
                // drawing path comes first here.
                if ((((Number) changedArg).intValue() & 3) != 2 || !((L.q_2) composer2).C()) {
                    String str = (String) ((W1.c_2) this.content).invoke(this.argument);
                    AppTypography typography = AppTheme.getCurrent().typography;
                    // Unlike kind 0, no font weight is passed here, so only the color follows
                    // active.
                    H.f2_2.b(str, null, this.active ? AppTheme.getCurrent().accent : AppTheme.getCurrent().muted, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, typography.body, composer2, 0, 0, 65530);
                } else {
                    ((L.q_2) composer2).R();
                }
                break;
            }
            default: {
                L.m_2 composer3 = (L.m_2) composerArg;
                if ((((Number) changedArg).intValue() & 3) == 2 && ((L.q_2) composer3).C()) {
                    ((L.q_2) composer3).R();
                } else {
                    // In this branch active selects the button variant rather than a color.
                    ButtonVariant variant = this.active ? ButtonVariant.Danger : ButtonVariant.Primary;
                    ComposeHelpers.actionButton((String) this.content, (W1.a_2) this.argument, null, variant, null, false, null, null, composer3, 0, 244);
                }
                break;
            }
        }
        return J1.H_2.a;
    }
}
