/*
 * Common contract for descriptor parts: a name and a way to write an empty placeholder form of the
 * part to a stream.
 */
package de.lanritro.integration.adapter.gdvwriter.descriptor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A part of a GDV descriptor: the DocumentDescriptor, a Record or a Column.
 */
public interface Element {

	public String getName();

	/**
	 * Writes the element with empty values, padded to the column lengths.
	 */
	public void defaultFlush(OutputStream out) throws IOException;
}
