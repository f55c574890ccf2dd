/*
 * Captures nothing but the selector, so invoke takes no input and returns strategiesTab for axis 0
 * or StrategiesTab2 for any other value.
 */
package fun.harshit.keelmoney.markets.ui;

// The axis picks which function invoke delegates to.
public final class StrategiesSupplier implements W1.a_2 {

    public final int axis;

    public StrategiesSupplier(int axis) {
        this.axis = axis;
    }

    @Override
    public final Object invoke() {
        switch (this.axis) {
            case 0:
                return StrategiesUiKt.strategiesTab();
            default:
                return StrategiesUiKt.StrategiesTab2();
        }
    }
}
