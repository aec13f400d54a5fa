package app.flow;

import coroutines.ContinuationHandle;

public interface FlowEmitter {
	/**
	 * Delivers one value downstream; continuation is passed along for the suspending call.
	 */
	Object emit(Object value, ContinuationHandle continuation);
}
