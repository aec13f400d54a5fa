/*
 * Subclass of kotlinx.coroutines.flow.internal.b_2 whose c override builds a new BufferedFlow from
 * the inherited d source with the given context, capacity and overflow policy, leaving the
 * receiver unchanged.
 */
package app.flow2;

import kotlinx.coroutines.channels.BufferOverflow;

public final class BufferedFlow extends kotlinx.coroutines.flow.internal.b_2 {
    @Override
    public final kotlinx.coroutines.flow.internal.a_2 c(r9.g_2 context, int capacity, BufferOverflow onBufferOverflow) {
        return new BufferedFlow(this.d, context, capacity, onBufferOverflow);
    }

    public BufferedFlow(na.c_2 flow, r9.g_2 context, int capacity, BufferOverflow onBufferOverflow) {
        super(flow, context, capacity, onBufferOverflow);
    }
}
