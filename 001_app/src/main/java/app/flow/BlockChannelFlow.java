/*
 * Abstract channel flow that stores a two-argument function block beside the context, capacity and
 * overflow policy handed to ChannelFlow; toString prefixes the block to the parent's text.
 */
package app.flow;

import kotlinx.coroutines.channels.BufferOverflow;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public abstract class BlockChannelFlow extends kotlinx.coroutines.flow.internal.ChannelFlow {
	public final Function2 block;

	public BlockChannelFlow(Function2 block, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
		super(context, capacity, onBufferOverflow);
		this.block = block;
	}

	@Override
	public final String toString() {
		return "block[" + block + "] -> " + super.toString();
	}
}
