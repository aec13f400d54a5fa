package app.flow;

import kotlinx.coroutines.channels.BufferOverflow;

import coroutines.ExecutionContext;
import functions.Declaration;

public abstract class BlockChannelFlow extends kotlinx.coroutines.flow.internal.a_2 {
	public final Declaration block;

	public BlockChannelFlow(Declaration block, ExecutionContext context, int capacity, BufferOverflow onBufferOverflow) {
		super(context, capacity, onBufferOverflow);
		this.block = block;
	}

	@Override
	public final String toString() {
		// Shows the block in front of the superclass description, so log output names the block
		// that feeds this flow.
		return "block[" + block + "] -> " + super.toString();
	}
}
