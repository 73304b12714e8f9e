package de.lanritro.integration.adapter.asciireader.recognizer;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.asciireader.context.ReaderContext;
import de.lanritro.integration.adapter.asciireader.io.MarkableInputStream;

/**
 * Finds the entity that comes next in the input and sets it as the context's result entity.
 */
public interface Recognizer {

	/**
	 * @return false if this recognizer can not handle the context
	 */
	public boolean find(ReaderContext ctx, MarkableInputStream is) throws ASCIIReaderException;
}
