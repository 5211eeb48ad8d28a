/*
 * Writes bytes through while turning each bare LF into CR LF; a CR already written before an LF is
 * not doubled, and a lone CR passes unchanged. lastWasCr carries that state across calls,
 * including between separate array writes.
 */
package app.io;

import java.io.BufferedOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

public final class CrLfOutputStream extends FilterOutputStream {

	public boolean lastWasCr;

	public CrLfOutputStream(BufferedOutputStream bufferedOutputStream) {
		super(bufferedOutputStream);
		this.lastWasCr = false;
	}

	@Override
	public final synchronized void write(int b) throws IOException {
		switch (b) {
			case '\n':
				if (!this.lastWasCr) {
					super.out.write(13);
					break;
				}
				break;
			case '\r':
				this.lastWasCr = true;
				super.out.write(13);
				return;
		}
		this.lastWasCr = false;
		super.out.write(b);
	}

	@Override
	public final synchronized void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	@Override
	public final synchronized void write(byte[] b, int off, int len) throws IOException {
		while (true) {
			len--;
			if (len >= 0) {
				int pos = off;
				off = pos + 1;
				// Every byte goes through write(int), so the translation and the CR flag apply to
				// array writes too.
				write(b[pos]);
			} else {
				return;
			}
		}
	}
}
