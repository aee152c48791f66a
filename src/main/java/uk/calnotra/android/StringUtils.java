package uk.calnotra.android;

public class StringUtils {
	private StringUtils() {
		super();
	}

	/**
	 * @param s
	 *            the {@link String} to remove line breaks from
	 * @return the supplied String with all line breaks replaced with a single space, including eating any line breaks
	 *         and/or spaces before a newline.
	 */
	public static String removeLineBreaks(final String s) {
		final String result;
		// A null input gives null, and an empty input is returned as is.
		if (s == null) {
			result = null;
		} else if (s.length() == 0) {
			result = s;
		} else {
			final char chars[] = s.toCharArray();
			final StringBuilder b = new StringBuilder(s.length());
			int state = STATE_START;
			// Runs of spaces collapse to one even without a line break, so "a   b" becomes "a b"
			// and "a  \n b" becomes "a b".
			for (int i = 0; i < s.length(); i++) {
				final char c = chars[i];
				switch (state) {
				case STATE_START:
					if (c == ' ') {
						b.append(c);
						state = STATE_IN_SPACE;
					} else if (isLineBreak(c)) {
						b.append(' ');
						state = STATE_EATEN_LINE_BREAK;
					} else {
						b.append(c);
					}
					break;
				case STATE_IN_SPACE:
					if (c == ' ') {
						// consume multiple spaces
					} else if (isLineBreak(c)) {
						// Eat the line break
						state = STATE_EATEN_LINE_BREAK;
					} else {
						// Must be a normal character
						b.append(c);
						state = STATE_START;
					}
					break;
				case STATE_EATEN_LINE_BREAK:
					// Trailing breaks leave one trailing space, so "a\n" becomes "a ".
					if (c == ' ' || isLineBreak(c)) {
						// consume spaces and line breaks, staying in this state
					} else {
						b.append(c);
						state = STATE_START;
					}
					break;
				}
			}
			result = b.toString();
		}
		return result;
	}

	private static final int STATE_START = 0;
	private static final int STATE_IN_SPACE = 1;
	private static final int STATE_EATEN_LINE_BREAK = 2;

	/**
	 * Only these three characters count as breaks; other Unicode line separators pass through
	 * unchanged.
	 */
	private static boolean isLineBreak(final char c) {
		return c == '\n' ||
				c == '\r' ||
				c == '\f';
	}
}
