/*
 * Implements W1.c_2 as a one-argument callback that casts its argument to C0.A_2 and hands it a
 * text picked by mode: mode 0 prefixes "Back to ", mode 3 goes to C0.y_2.g instead of C0.y_2.e,
 * and every other mode passes text unchanged.
 */
package app.ui;

public final class CardLabelLogger implements W1.c_2 {
    public final int mode;
    public final String text;

    public CardLabelLogger(String text, int mode) {
        this.mode = mode;
        this.text = text;
    }

    @Override // W1.c_2
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                C0.y_2.e("Back to " + this.text, (C0.A_2) obj);
                return J1.H_2.a;
            case 1:
                C0.y_2.e(this.text, (C0.A_2) obj);
                return J1.H_2.a;
            case 2:
                C0.y_2.e(this.text, (C0.A_2) obj);
                return J1.H_2.a;
            case 3:
                String str = this.text;
                // Only mode 3 replaces a null text, with "Full screen card"; mode 0 would give
                // "Back to null" through string concatenation.
                if (str == null) {
                    str = "Full screen card";
                }
                C0.y_2.g(str, (C0.A_2) obj);
                return J1.H_2.a;
            default:
                C0.y_2.e(this.text, (C0.A_2) obj);
                return J1.H_2.a;
        }
    }
}
