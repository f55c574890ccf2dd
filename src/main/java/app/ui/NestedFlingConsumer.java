/*
 * b0 reads the holder with h(), subtracts d0.e_2.f(consumed), passes the difference with 0.0f to
 * Q0.j_2.y and stores the result with i(). It ignores available and source and returns 0L for
 * every input.
 */
package app.ui;

public final class NestedFlingConsumer implements o0.a_2 {
    public final L.f0_2 state;

    public NestedFlingConsumer(L.f0_2 state) {
        this.state = state;
    }

    @Override
    public final long b0(long consumed, long available, int source) {
        L.n0_2 holder = (L.n0_2) state;
        holder.i(Q0.j_2.y(holder.h() - d0.e_2.f(consumed), 0.0f));
        d0.e_2.Companion.getClass();
        return 0L;
    }
}
