/*
 * Paints a progress bar onto a g0.f_2 frame from two animated values. It always draws a rounded
 * track centred vertically in the frame, then, only when the progress value is positive, a shadow
 * rectangle and a coloured rounded bar inset inside the track. The geometry derives from the
 * frame's height and width and from frame.z of 32, 4, 2 and 1.
 */
package app.ui;

/** Draws a rounded track and, while progress is positive, a shadowed rounded bar inside it. */
public final class BarDrawLambda implements W1.c_2 {
    /**
     * Fill colour of the full-width track drawn on every invoke.
     */
    public final long background;
    /**
     * Read twice per draw: once to decide whether the bar is drawn at all, and once as the width
     * from which the inset is subtracted.
     */
    public final n.d_2 progress;
    /**
     * Supplies the bar's left x before the inset is added.
     */
    public final n.d_2 secondaryProgress;
    public final long trackColor;

    public BarDrawLambda(long trackColorBg, n.d_2 animatedProgress, n.d_2 animatedSecondaryProgress, long trackColor) {
        this.background = trackColorBg;
        this.progress = animatedProgress;
        this.secondaryProgress = animatedSecondaryProgress;
        this.trackColor = trackColor;
    }
    @Override public Object invoke(Object obj) {
        g0.f_2 frame = (g0.f_2) obj;
        float canvasHeight = d0.k_2.b(frame.e());
        float trackHeight = frame.z(32);
        float strokeWidth = frame.z(4);

        float trackHeightPx = Q0.j_2.A(Math.max(trackHeight, canvasHeight - strokeWidth * 2.0f), Math.max(canvasHeight, 0.0f));
        float yOffset = Q0.j_2.y((d0.k_2.b(frame.e()) - trackHeightPx) / 2.0f, 0.0f);

        long topLeft = Q0.c_2.d(0.0f, yOffset);
        long size = Q0.c_2.e(d0.k_2.d(frame.e()), trackHeightPx);
        // The track's top offset, reused so the bar sits inside the centred track.
        float half = yOffset;

        long radius = Q0.f_2.f(trackHeightPx / 2.0f, trackHeightPx / 2.0f);
        g0.f_2.n(frame, background, topLeft, size, radius, null, 240);

        float currentProgress = ((Number) progress.d()).floatValue();
        // A zero or negative value skips both the shadow and the bar, leaving only the track.
        if (currentProgress > 0.0f) {
            float progressPx = frame.z(2);
            float clampedProgress = ((Number) secondaryProgress.d()).floatValue();
            float leftOffsetBase = ((Number) progress.d()).floatValue();

            // The bar is inset by progressPx on each side. For example, trackHeightPx 40,
            // progressPx 4, progress 100 and secondaryProgress 10 give a bar starting at x 14 that
            // is 92 wide and 32 tall, each passed through Q0.j_2.y with 0, with corner radius 16.
            float leftOffset = clampedProgress + progressPx;
            float progressHeightPx = Q0.j_2.y(trackHeightPx - progressPx * 2.0f, 0.0f);
            float progressWidthPx = Q0.j_2.y(leftOffsetBase - progressPx * 2.0f, 0.0f);

            long alphaColor = e0.C_2.b(0.1f, e0.C_2.b);
            float progressTopPadding = progressPx + half;
            // The shadow uses the bar's rectangle moved down by frame.z(1). It is drawn before the
            // bar, so the bar paints over it.
            float shadowY = frame.z(1) + progressTopPadding;

            long shadowOffset = Q0.c_2.d(leftOffset, shadowY);
            long shadowSize = Q0.c_2.e(progressWidthPx, progressHeightPx);
            float halfHeight = progressHeightPx / 2.0f;

            long shadowRadius = Q0.f_2.f(halfHeight, halfHeight);
            g0.f_2.n(frame, alphaColor, shadowOffset, shadowSize, shadowRadius, null, 240);
            long offset = Q0.c_2.d(leftOffset, progressTopPadding);
            long size2 = Q0.c_2.e(progressWidthPx, progressHeightPx);
            float halfHeight2 = progressHeightPx / 2.0f;

            long cornerRadius = Q0.f_2.f(halfHeight2, halfHeight2);
            g0.f_2.n(frame, trackColor, offset, size2, cornerRadius, null, 240);
        }
        return J1.H_2.a;
    }
}
