/*
 * Reads bytes while collapsing each CR LF pair into the platform line separator, and passes bytes
 * through untouched when that separator already is CR LF. Normalization happens one byte at a time
 * in readNormalized, which looks ahead through the pushback buffer, and the bulk read loops over
 * it. The public remaining counter is shared between them: the bulk read sets it as a byte budget,
 * and readNormalized spends one extra unit whenever it collapses a pair.
 */
package app.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;

public final class CrLfInputStream extends PushbackInputStream {

	public static final boolean IS_CRLF;

	public static final byte[] LINE_SEP_BYTES;

	public int remaining = 0;

	static {
		String lineSep = System.getProperty("line.separator");
		IS_CRLF = lineSep.equals("\r\n");
		try {
			LINE_SEP_BYTES = lineSep.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(
					"Broken JVM - cannot find US-ASCII charset!", e);
		}
	}

	public CrLfInputStream(BufferedInputStream bufferedInputStream) {
		// The pushback buffer must be able to hold the whole separator that readNormalized
		// unreads.
		super(bufferedInputStream, LINE_SEP_BYTES.length + 1);
	}

	@Override
	public final int available() throws IOException {
		if (super.in == null) {
			throw new IOException("Stream closed");
		}
		// Counts the pushed-back bytes not yet reread, added to what the wrapped stream reports.
		int bufferAvail = super.buf.length - super.pos;
		return super.in.available() + bufferAvail;
	}

	// Replaces a CRLF pair with the platform line separator
	public final int readNormalized() throws IOException {
		int nextByte = super.read();
		if (nextByte == '\r') {
			int following = super.read();
			if (following != '\n') {
				if (following != -1) {
					super.unread(following);	//next byte not a LF
				}
				return '\r';
			}
			super.unread(LINE_SEP_BYTES);
			nextByte = super.read();
			remaining--;
		}
		return nextByte;
	}

	@Override
	public final int read() throws IOException {
		return IS_CRLF ? super.read() : readNormalized();
	}

	@Override
	public final int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public final int read(byte[] b, int off, int len) throws IOException {
		if (IS_CRLF) {
			return super.read(b, off, len);
		}
		if (len < 1) {
			return 0;
		}
		int c;
		int avail = available();
		if (len > avail) {
			len = avail;
		}
		// With LF as the separator, input "a\r\nb" and len 4 gives: a leaves 3, the collapsed pair
		// costs two units and leaves 1, b leaves 0, and 3 bytes are returned.
		this.remaining = len;
		// When nothing is reported available, one byte is still read, and that read may block.
		if (len < 1) {
			this.remaining = 1;
		}
		int pos = off;
		c = readNormalized();
		if (c != -1) {
			do {
				int i = pos;
				pos = pos + 1;
				b[i] = (byte) c;
				this.remaining--;
				if (this.remaining <= 0) {
					break;
				}
				c = readNormalized();
			} while (c != -1);
			return pos - off;
		}
		return -1;
	}

}
