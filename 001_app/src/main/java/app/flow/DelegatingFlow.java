/*
 * Wraps a flow endpoint. collect forwards straight to it, and createChannel passes this wrapper to
 * FlowUtils.fuse, which returns either the wrapper itself or a BufferedFlow around it, depending
 * on capacity and overflow policy.
 */
package app.flow;

import kotlinx.coroutines.channels.BufferOverflow;

import app.flow2.ChannelFactory;
import coroutines.ContinuationHandle;
import coroutines.ExecutionContext;

public final class DelegatingFlow implements FlowSource, FlowCollectable, ChannelFactory {
	public final FlowSource source;

	public DelegatingFlow(FlowEndpoint source) {
		this.source = source;
	}

	@Override
	public final FlowCollectable createChannel(ExecutionContext context, int capacity, BufferOverflow onOverflow) {
		return FlowUtils.fuse(this, context, capacity, onOverflow);
	}

	@Override
	public final Object collect(FlowEmitter collector, ContinuationHandle continuation) {
		return source.collect(collector, continuation);
	}
}
