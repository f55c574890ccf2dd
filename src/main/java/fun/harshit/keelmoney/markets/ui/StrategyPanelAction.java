/*
 * Packs twelve captured values into a no-argument W1.a_2 that either handles a chart panel click
 * or calls goLiveDialog. The two constructors share the same fields but store different types in
 * subject, detail, owner and both extras. invoke casts these back according to axis.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.MarketsStore;
import fun.harshit.keelmoney.markets.data.PaperStrategy;

// The axis picks which function invoke delegates to; the Object fields change type with it.
public final class StrategyPanelAction implements W1.a_2 {

    public final int axis;

    public final Object subject;

    public final Object detail;

    public final Object owner;

    public final L.j0 firstState;

    public final L.g0_2 intState;

    public final L.j0 secondState;

    public final L.j0 thirdState;

    public final L.j0 fourthState;

    public final Object firstExtra;

    public final L.j0 fifthState;

    public final Object secondExtra;

    public final L.j0 sixthState;

    /**
     * Sets axis 1. The strategy goes to subject, the context to detail and onDismiss to owner,
     * while the two callbacks sit in firstExtra and secondExtra. The L.h0_2 is held in the
     * L.j0-typed fourthState.
     */
    public StrategyPanelAction(PaperStrategy strategy, m2.c_2 context, W1.a_2 onDismiss, L.j0 firstState, L.g0_2 intState, L.j0 secondState, L.j0 thirdState, L.h0_2 fourthState, W1.a_2 firstCallback, L.j0 fifthState, W1.a_2 secondCallback, L.j0 sixthState) {
        this.axis = 1;
        this.subject = strategy;
        this.detail = context;
        this.owner = onDismiss;
        this.firstState = firstState;
        this.intState = intState;
        this.secondState = secondState;
        this.thirdState = thirdState;
        this.fourthState = fourthState;
        this.firstExtra = firstCallback;
        this.fifthState = fifthState;
        this.secondExtra = secondCallback;
        this.sixthState = sixthState;
    }

    /**
     * Sets axis 0, with the texts in subject and detail and the store in owner. The parameters
     * follow handleClick's argument order, which is why fifthState and sixthState come before
     * fourthState.
     */
    public StrategyPanelAction(String firstText, MarketsStore store, String secondText, L.j0 firstState, L.j0 secondState, L.j0 thirdState, L.j0 fifthState, L.j0 sixthState, L.j0 fourthState, L.j0 firstExtra, L.g0_2 intState, L.j0 secondExtra) {
        this.axis = 0;
        this.subject = firstText;
        this.owner = store;
        this.detail = secondText;
        this.firstState = firstState;
        this.secondState = secondState;
        this.thirdState = thirdState;
        this.fifthState = fifthState;
        this.sixthState = sixthState;
        this.fourthState = fourthState;
        this.firstExtra = firstExtra;
        this.intState = intState;
        this.secondExtra = secondExtra;
    }

    @Override
    public final Object invoke() {
        switch (this.axis) {
            case 0:
                return MarketsKt$ChartPanel$4.handleClick((String)this.subject, (MarketsStore)this.owner, (String)this.detail, this.firstState, this.secondState, this.thirdState, this.fifthState, this.sixthState, this.fourthState, (L.j0)this.firstExtra, this.intState, (L.j0)this.secondExtra);

            default:
                // fourthState is cast back to L.h0_2 here, which only matches what the axis 1
                // constructor stores.
                return StrategiesUiKt.goLiveDialog((PaperStrategy)this.subject, (m2.c_2)this.detail, (W1.a_2)this.owner, this.firstState, this.intState, this.secondState, this.thirdState, (L.h0_2)this.fourthState, (W1.a_2)this.firstExtra, this.fifthState, (W1.a_2)this.secondExtra, this.sixthState);

        }
    }
}
