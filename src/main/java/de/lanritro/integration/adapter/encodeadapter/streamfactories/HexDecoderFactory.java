/*
 * Supplies the registry's hex decoding with a new HexDecoderOutputStream wrapping the given stream
 * on every call.
 */
package de.lanritro.integration.adapter.encodeadapter.streamfactories;

import de.lanritro.integration.util.io.codecstreams.HexDecoderOutputStream;

import java.io.IOException;
import java.io.OutputStream;

public class HexDecoderFactory implements OutputStreamFactory {

	public OutputStream create(OutputStream os) throws IOException {
		return new HexDecoderOutputStream(os);
	}
}
