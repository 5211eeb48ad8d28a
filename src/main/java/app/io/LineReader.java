/*
 * Reads lines ended only by CR LF, so a lone CR or LF stays inside the line. At end of input the
 * unterminated rest is returned, or null when nothing is left.
 */
package app.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class LineReader extends BufferedReader {

	public LineReader(InputStreamReader inputStreamReader) {
		super(inputStreamReader);
	}

	@Override
	public final String readLine() throws IOException {
		StringBuilder sb = new StringBuilder();
		synchronized (lock) {
			int c;
			boolean lastWasCR = false;
			while ((c = read()) != -1) {
				if (lastWasCR && c == '\n') {
					// Drops the CR already appended, so a blank line yields an empty string.
					return sb.substring(0, sb.length()-1);
				}
				lastWasCR = c == '\r';
				sb.append((char) c);
			}
			String r = sb.toString();
			return r.length() == 0 ? null : r;
		}
	}

}
