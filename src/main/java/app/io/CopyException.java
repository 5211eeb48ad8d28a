/*
 * Wraps an IOException thrown during a copy, keeping it as the cause.
 */
package app.io;

import java.io.IOException;

public final class CopyException extends IOException {

	public CopyException(IOException e) {
		super("IOException caught while copying.");
		initCause(e);
	}
}
