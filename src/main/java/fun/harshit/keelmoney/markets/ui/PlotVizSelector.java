/*
 * Routes a single argument and a stored L.j0 to one of eight setters picked by mode: three layout
 * setters that take a Q0.t_2 and five text setters that take a String. The state always goes first
 * and the argument second.
 */
package fun.harshit.keelmoney.markets.ui;

public final class PlotVizSelector implements W1.c_2 {

    /** Selects which handler {@link #invoke} forwards to. */
    public final int mode;

    public final L.j0 state;

    public PlotVizSelector(int mode, L.j0 state) {
        this.mode = mode;
        this.state = state;
    }

    @Override
    public final Object invoke(Object object) {
        switch (mode) {
            // Modes 0 to 2 cast the argument to Q0.t_2 and modes from 3 upward cast it to String,
            // so the argument type must match the mode set at construction.
            case 0:
                return PlotVizAKt.setPlotLayout(this.state, (Q0.t_2) object);
            case 1:
                return PlotVizAKt.setPanelLayout(this.state, (Q0.t_2) object);
            case 2:
                return PlotVizBKt.setVizLayout(this.state, (Q0.t_2) object);
            case 3:
                return StrategiesUiKt.onNameChange(this.state, (String) object);
            case 4:
                return StrategiesUiKt.onSymbolChange(this.state, (String) object);
            case 5:
                return StrategiesUiKt.onQueryChange(this.state, (String) object);
            case 6:
                return StrategiesUiKt.onNoteChange(this.state, (String) object);
            // Mode 7 and every value outside 0 to 6 reach the value change handler.
            default:
                return StrategiesUiKt.onValueChange(this.state, (String) object);
        }
    }
}
