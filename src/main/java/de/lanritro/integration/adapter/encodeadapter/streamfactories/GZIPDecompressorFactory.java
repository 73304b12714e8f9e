/*
 * Supplies the registry's zip decoding with a new GZIPDecompressOutputStream around the given
 * stream on each call.
 */
package de.lanritro.integration.adapter.encodeadapter.streamfactories;

import de.lanritro.integration.util.io.codecstreams.GZIPDecompressOutputStream;

import java.io.IOException;
import java.io.OutputStream;

public class GZIPDecompressorFactory implements OutputStreamFactory {

	public OutputStream create(OutputStream os) throws IOException {
		return new GZIPDecompressOutputStream(os);
	}
}
