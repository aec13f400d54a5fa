/*
 * Contract for mapping a stack trace to a possibly shorter one.
 */
package app.trace;

public interface TraceShortener {

	StackTraceElement[] trim(StackTraceElement[] trace);
}
