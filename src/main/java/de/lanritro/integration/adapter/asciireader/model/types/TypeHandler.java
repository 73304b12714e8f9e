/*
 * Interface converting the raw bytes read for a column into the characters handed to the output,
 * failing with ASCIIReaderException.
 */
package de.lanritro.integration.adapter.asciireader.model.types;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;

/**
 * Turns the bytes read for a column into its output text.
 */
public interface TypeHandler {

	public char[] toOutputFormat(byte[] buff) throws ASCIIReaderException;
}
