/*
 * Shortens stack traces longer than maxSize (1024 by default) by keeping frames from both ends and
 * dropping the middle.
 */
package app.support;

import app.trace.TraceShortener;

public final class StackTraceTrimmer implements TraceShortener {

	public final int maxSize;

	// constructors

	public StackTraceTrimmer(final int maxSize) {

		super();

		this.maxSize = maxSize;
	}

	public StackTraceTrimmer() {

		super();

		this.maxSize = 1024;
	}

	// overrides

	@Override
	public StackTraceElement[] trim(final StackTraceElement[] trace) {

		if (trace.length <= this.maxSize) {
			return trace;
		}

		// keep the start and the end of the trace, drop the middle
		final int firstPart = this.maxSize / 2;
		final int secondPart = this.maxSize - firstPart;
		final StackTraceElement[] newTrace = new StackTraceElement[this.maxSize];

		// The start gets the larger half when maxSize is odd. For length 10 and maxSize 5, indices
		// 0–2 and 8–9 are kept.
		System.arraycopy(trace, 0, newTrace, 0, secondPart);
		System.arraycopy(trace, trace.length - firstPart, newTrace, secondPart, firstPart);

		return newTrace;
	}
}
