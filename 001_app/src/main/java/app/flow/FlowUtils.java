/*
 * Holds two marker symbols and decides whether a flow source needs a buffer for given capacity and
 * overflow settings.
 */
package app.flow;

import kotlinx.coroutines.channels.BufferOverflow;

import app.flow2.BufferedFlow;
import coroutines.ExecutionContext;
import markers.Symbol;

public abstract class FlowUtils {

	// Some internal special values
	public static final Symbol none = new Symbol("NONE", 0);
	public static final Symbol pending = new Symbol("PENDING", 0);

	public static final FlowCollectable fuse(FlowSource source, ExecutionContext context, int capacity, BufferOverflow onOverflow) {
		// The source is returned as is for capacity 0, 1 or -2 with DROP_OLDEST, or for 0 or -3
		// with SUSPEND; e.g. capacity 64 with SUSPEND gets a BufferedFlow.
		if ((!(capacity >= 0 && capacity < 2) && capacity != -2) || onOverflow != BufferOverflow.DROP_OLDEST) {
			return (capacity == 0 || capacity == -3) && onOverflow == BufferOverflow.SUSPEND
					? source :
					new BufferedFlow(source, context, capacity, onOverflow);
		} else {
			return source;
		}
	}
}
