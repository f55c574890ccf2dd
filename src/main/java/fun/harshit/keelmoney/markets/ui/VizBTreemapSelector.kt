/*
 * Watches for taps on a set of rectangles as a resumable suspend body. invoke makes a copy through
 * create that holds the given scope, then starts it. At label 0, invokeSuspend hands a tap
 * callback to q.d1_2.d and returns the suspended marker if that call suspends. A later resume
 * enters label 1 and finishes with Unit, and any other label throws. Every tap goes to selectAt,
 * which writes the new selection through sel.
 */
package `fun`.harshit.keelmoney.markets.ui

import K1.G_2

internal class VizBTreemapSelector(
    private val rects: Array<FloatArray>,
    private val sel: L.g0_2,
    completion: N1.d_2<Any?>?,
) : P1.i_2(2, completion), (p0.y_2, N1.d_2<Unit>) -> Any? {
    /**
     * scope is set only on copies made by create, so invokeSuspend has to run on such a copy.
     */
    private var scope: Any? = null
    private var label = 0

    override fun invoke(it: p0.y_2, completion: N1.d_2<Unit>): Any? {
        return (create(it, completion) as VizBTreemapSelector).invokeSuspend(Unit)
    }

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: N1.d_2<*>): N1.d_2<Unit> {
        val copy = VizBTreemapSelector(rects, sel, completion as N1.d_2<Any?>)
        copy.scope = value
        return copy as N1.d_2<Unit>
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = O1.a_2.COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                G_2.T(result)
                val pointerScope = scope as p0.y_2
                val onTap = { offset: d0.e_2 -> selectAt(rects, sel, offset) }
                // label is set before the call, so a resume after suspending enters case 1 rather
                // than starting a second handler.
                label = 1
                if (q.d1_2.d(pointerScope, null, onTap, this, 7) === suspended) {
                    return suspended
                }
            }
            1 -> G_2.T(result)
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }

    companion object {
        // Selects the tapped rectangle ([x, y, width, height]); tapping the selected one, or empty space, clears it.
        private fun selectAt(rects: Array<FloatArray>, sel: L.g0_2, offset: d0.e_2) {
            var hit = -1
            for (i in rects.indices) {
                val rect = rects[i]
                val position = offset.a
                // Edges are inclusive, and the first match in array order wins. For example, [10,
                // 20, 100, 50] covers x 10 to 110 and y 20 to 70, so a tap at (110, 70) hits it.
                if (d0.e_2.e(position) >= rect[0] &&
                    d0.e_2.e(position) <= rect[0] + rect[2] &&
                    d0.e_2.f(position) >= rect[1] &&
                    d0.e_2.f(position) <= rect[1] + rect[3]
                ) {
                    hit = i
                    break
                }
            }
            // If the value read through lambda$31 is 2, a tap on rectangle 2 writes -1 and a tap
            // on rectangle 0 writes 0. A tap that hits nothing writes hit, which is already -1.
            `vizBTreemap_gwO9Abs$lambda$32`(sel, if (hit != `vizBTreemap_gwO9Abs$lambda$31`(sel)) hit else -1)
        }
    }
}
