package app.stream;

import java.io.ByteArrayInputStream;

/**
 * A {@link ByteArrayInputStream} over a range of a byte array.
 */
public final class ByteArrayStream extends ByteArrayInputStream {

	/**
	 * The super constructor caps the end at buf.length, so reads stop at whichever end comes
	 * first.
	 */
	public ByteArrayStream(byte[] buf, int offset, int length) {
		super(buf, offset, length);
	}
}
