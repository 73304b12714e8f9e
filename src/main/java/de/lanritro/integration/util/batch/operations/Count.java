/*
 * Operation that counts how many files it was applied to.
 */
package de.lanritro.integration.util.batch.operations;

import java.io.File;

/**
 * Counts the files it is applied to.
 */
public class Count implements Operation {

	/**
	 * Kept per instance and never reset, so use a new Count for each run.
	 */
	private int counter = 0;

	public void apply(File file) {
		counter++;
	}

	public int getCounter() {
		return counter;
	}

	public String summary() {
		return "Count: " + counter;
	}
}
