package app.flow2;

import kotlinx.coroutines.channels.BufferOverflow;

public interface ChannelFactory extends na.c_2 {
    /**
     * Returns an na.c_2 set up with the given context, buffer capacity and overflow policy.
     */
    na.c_2 createChannel(r9.g_2 ctx, int capacity, BufferOverflow onBufferOverflow);
}
