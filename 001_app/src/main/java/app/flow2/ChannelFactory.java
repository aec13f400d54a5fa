package app.flow2;

import kotlinx.coroutines.channels.BufferOverflow;

public interface ChannelFactory extends kotlinx.coroutines.flow.Flow {
    /**
     * Returns a Flow set up with the given context, buffer capacity and overflow policy.
     */
    kotlinx.coroutines.flow.Flow createChannel(kotlin.coroutines.CoroutineContext ctx, int capacity, BufferOverflow onBufferOverflow);
}
