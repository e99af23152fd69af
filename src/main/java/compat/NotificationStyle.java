/*
 * Holds a notification style's kind, whether a summary text was set, and its content, plus a back
 * reference to the builder that carries it. The kind and the flag are fixed at construction, while
 * content and builder are assigned afterwards.
 */
package compat;

import notifications.NotificationBuilder;

/**
 * A style a NotificationBuilder carries until the platform notification is built. Kind 7 is the
 * big-text style: content is the long text shown when the notification is expanded.
 */
public final class NotificationStyle {
	public final int kind;
	public final boolean summaryTextSet;
	public CharSequence content;
	public NotificationBuilder builder;

	public NotificationStyle(int kind, boolean summaryTextSet) {
		this.kind = kind;
		this.summaryTextSet = summaryTextSet;
	}

	/**
	 * Ties the style to its builder; the caller has already made it the builder's style.
	 */
	public void setBuilder(NotificationBuilder builder) {
		this.builder = builder;
	}
}
