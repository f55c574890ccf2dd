/*
 * Buckets widthDp once at construction: below 480 is Compact, 480 to 719 is Medium, and 720 and
 * above is Expanded, so 600 gives Medium.
 */
package app.ui;

public final class WindowSizeClassHolder {
    public final int widthDp;
    public final WindowSizeClass sizeClass;

    public WindowSizeClassHolder(int widthDp) {
        this.widthDp = widthDp;
        this.sizeClass = widthDp < 480 ? WindowSizeClass.Compact : widthDp < 720 ? WindowSizeClass.Medium : WindowSizeClass.Expanded;
    }
}
