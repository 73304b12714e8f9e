package de.lanritro.integration.adapter.asciireader.reader;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.asciireader.context.ReaderContext;
import de.lanritro.integration.adapter.asciireader.io.MarkableInputStream;

/**
 * Reads the data of the context's result entity into the context's read array.
 */
public interface Reader {

	/**
	 * @return false if this reader can not handle the entity
	 */
	public boolean read(ReaderContext ctx, MarkableInputStream is) throws ASCIIReaderException;
}
