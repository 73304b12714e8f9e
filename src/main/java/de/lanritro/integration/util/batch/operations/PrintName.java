/*
 * Writes the file's path to standard output; used to head per-file reports, with an empty summary.
 */
package de.lanritro.integration.util.batch.operations;

import java.io.File;

public class PrintName implements Operation
{

	public void apply(File file) {
		System.out.println(file.getPath());
	}

	public String summary() {
		return "";
	}
}
