/*
 * Holds the inputs for adding a node from an NDef. On each no-argument invoke it calls the
 * node-adding handler with source, definition, threshold and the three L.j0 references, in that
 * order. All fields are final, so repeated invokes repeat the call with identical inputs.
 */
package fun.harshit.keelmoney.markets.ui;

public final class StrategyThunk implements W1.a_2 {

    public final V.x_2 source;

    public final NDef definition;

    public final float threshold;

    public final L.j0 first;

    public final L.j0 second;

    public final L.j0 third;

    public StrategyThunk(V.x_2 source, NDef definition, float threshold, L.j0 first, L.j0 second, L.j0 third) {
        this.source = source;
        this.definition = definition;
        this.threshold = threshold;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke() {
        NDef definition = this.definition;
        float threshold = this.threshold;
        L.j0 first = this.first;
        return StrategyBuilderKt$StrategyBuilder$1$1$3$11$2$1.addNode(this.source, definition, threshold, first, this.second, this.third);
    }
}
