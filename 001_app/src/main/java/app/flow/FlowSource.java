/*
 * Marker subtype of FlowCollectable that adds no methods.
 */
package app.flow;

public interface FlowSource extends FlowCollectable {}
