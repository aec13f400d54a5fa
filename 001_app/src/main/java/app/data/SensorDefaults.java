/*
 * Adds nothing to DataFieldDescriptor; it is only a distinct subclass.
 */
package app.data;

public final class SensorDefaults extends DataFieldDescriptor {}
