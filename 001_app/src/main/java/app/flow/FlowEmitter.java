/*
 * Receives one value per emit call under a Kotlin continuation.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public interface FlowEmitter {
	Object emit(Object value, Continuation continuation);
}
