/*
 * Interface taking a column's data bytes and its Column descriptor and returning the bytes to
 * write for it.
 */
package de.lanritro.integration.adapter.asciiwriter.api;

import de.lanritro.integration.adapter.util.meta.api.Column;

/**
 * Formats the data of a column for its type.
 */
public interface TypeHandler {

	public byte[] handleType(byte[] data, Column descr) throws ASCIIWriterException;
}
