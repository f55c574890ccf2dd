/*
 * Produces a fresh TypographyScale on every invoke from the three stored J0.r_2 values and scale.
 * No instance is cached between calls.
 */
package app.ui;

public final class StateFactory implements W1.a_2 {
    public final J0.r_2 first;

    public final J0.r_2 second;

    public final J0.r_2 third;

    public final float scale;

    @Override
    public final Object invoke() {
        J0.r_2 ref = third;
        float scale1 = scale;
        J0.r_2 first = this.first;
        J0.r_2 second = this.second;
        return new TypographyScale(
                first, second, ref, scale1);
    }

    public StateFactory(J0.r_2 first,
            J0.r_2 second, J0.r_2 third, J0.r_2 nonce,
            float scale) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.scale = scale;
    }
}
