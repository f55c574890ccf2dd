/*
 * Singleton whose j() returns INSTANCE itself, so every call yields the same object.
 */
package app.ui;

public final class DefaultValueProvider implements t0.T_2 {
    public static final DefaultValueProvider INSTANCE = new DefaultValueProvider();

    @Override // t0.T_2
    public final Object j() {
        return INSTANCE;
    }
}
