/*
 * Supplies the registry's zip encoding with a new standard GZIPOutputStream around the given
 * stream on each call.
 */
package de.lanritro.integration.adapter.encodeadapter.streamfactories;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GZIPCompressorFactory implements OutputStreamFactory {

	public OutputStream create(OutputStream os) throws IOException {
		return new GZIPOutputStream(os);
	}
}
