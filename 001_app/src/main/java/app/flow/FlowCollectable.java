package app.flow;

import coroutines.ContinuationHandle;

public interface FlowCollectable {
	/**
	 * Sends this source's values to collector; continuation is passed through for the suspending
	 * call.
	 */
	Object collect(FlowEmitter collector, ContinuationHandle continuation);
}
