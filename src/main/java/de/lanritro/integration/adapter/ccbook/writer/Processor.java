/*
 * Single-method interface: flush writes the instance's content to pOut, with pEncoding passed as
 * the encoding name.
 */
package de.lanritro.integration.adapter.ccbook.writer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A record or column instance that writes itself.
 */
public interface Processor {

	public void flush(OutputStream pOut, String pEncoding) throws IOException;
}
