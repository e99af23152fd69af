/*
 * Holds no members, and the private constructor blocks instances, so only the class itself is
 * used.
 */
package app.database;

/**
 * The database contract; its class name tags DatabaseHelper's upgrade log.
 */
public final class TableContract {
	private TableContract() {
	}
}
