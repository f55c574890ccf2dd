/*
 * Sets a shared state holder to TRUE when run. invoke builds a fresh instance bound to the same
 * state through create and calls invokeSuspend on it directly. invokeSuspend passes the incoming
 * result through K1.G_2.T before the write, and invoke returns J1.H_2.a without looking at what
 * invokeSuspend returned.
 */
package app.ui;

public final class EnableStateCoroutine extends P1.i_2 implements W1.e_2 {

    public final L.j0 state;

    public EnableStateCoroutine(L.j0 state, N1.d_2 continuation) {
        super(2, continuation);
        this.state = state;
    }

    @Override
    public final N1.d_2 create(Object value, N1.d_2 continuation) {
        // The value argument is ignored, and every copy shares one state holder, so every run
        // writes to the same place.
        return new EnableStateCoroutine(this.state, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        EnableStateCoroutine coroutine = (EnableStateCoroutine) create((h2.v_2) scope, (N1.d_2) continuation);
        J1.H_2 unit = J1.H_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        O1.a_2 coroutineSingletons = O1.a_2.COROUTINE_SUSPENDED;
        K1.G_2.T(result);
        this.state.setValue(Boolean.TRUE);
        return J1.H_2.a;
    }
}
