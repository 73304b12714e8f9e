/*
 * Declares an entry point whose main method does nothing when run.
 */
package de.lanritro.integration.adapter.db.util.sqlparser;

public class SQLParser {
	public static void main(String[] args) {
	}
}
