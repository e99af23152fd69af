package app.model;

/**
 * Mutable holder pairing a number with a label; the fields start as 0 and null.
 */
public final class Record {
	public int number;
	public String label;
}
