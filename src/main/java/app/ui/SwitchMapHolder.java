/*
 * Builds, once when the class loads, a table sized to the number of Variant constants whose slots
 * 0, 1 and 2 hold 1, 2 and 3.
 */
package app.ui;

public abstract class SwitchMapHolder {
    public static final int[] $SwitchMap$app$ui$Variant;

    static {
        int[] is = new int[Variant.values().length];
        // Each slot is set in its own try block, so a NoSuchFieldError leaves only that slot at 0
        // while the others are still filled.
        try {
            Variant variant = Variant.Primary;
            is[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            Variant variant = Variant.Primary;
            is[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            Variant variant = Variant.Primary;
            is[2] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$ui$Variant = is;
    }
}
