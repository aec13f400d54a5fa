/*
 * Contract for collecting values into a FlowEmitter under a Kotlin continuation.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public interface FlowCollectable {
	Object collect(FlowEmitter collector, Continuation continuation);
}
