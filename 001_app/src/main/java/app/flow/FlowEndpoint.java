/*
 * Combines source, collectable and emitter roles into one type.
 */
package app.flow;

public interface FlowEndpoint extends FlowSource, FlowCollectable, FlowEmitter {}
