/*
 * Contract for a per-file step: apply handles one file, summary reports totals.
 */
package de.lanritro.integration.util.batch.operations;

import java.io.File;

public interface Operation {
	public void apply(File file);
	public String summary();
}
