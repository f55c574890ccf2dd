/*
 * Holds two float arrays, xs and ys, both empty until replaced, and offsetState.
 */
package app.ui;

public final class LayoutBuffers {
    public float[] xs = new float[0];
    public float[] ys = new float[0];
    public final L.p0_2 offsetState = L.d_2.L(0);
}
