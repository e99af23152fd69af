/*
 * Static helpers that build strings by plain concatenation, where null parts appear as the text
 * "null".
 */
package app.base;

/**
 * String joins for messages and markup.
 */
public final class TagWrapper {
	private TagWrapper() {
	}

	/**
	 * An empty argument list gives an empty string.
	 */
	public static String concat(Object... parts) {
		StringBuilder builder = new StringBuilder();
		for (Object part : parts) {
			builder.append(part);
		}
		return builder.toString();
	}

	public static String wrap(String before, Object content, String after) {
		return before + content + after;
	}
}
