/*
 * Turns a column's raw bytes into output characters by decoding them with the platform default
 * charset and trimming surrounding whitespace; null input yields an empty array.
 */
package de.lanritro.integration.adapter.asciireader.model.types;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.util.meta.api.Entity;

public class StringTypeHandler implements TypeHandler {

	StringTypeHandler(Entity entity) {}
	
	public char[] toOutputFormat(byte[] buff) throws ASCIIReaderException {
		//only a workaround.
		if (buff == null) buff = new byte[0];
		return new String(buff).trim().toCharArray();
	}

}
