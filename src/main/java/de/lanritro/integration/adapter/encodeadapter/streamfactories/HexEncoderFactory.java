/*
 * Supplies the registry's hex encoding with a new HexEncoderOutputStream wrapping the given stream
 * on every call.
 */
package de.lanritro.integration.adapter.encodeadapter.streamfactories;

import de.lanritro.integration.util.io.codecstreams.HexEncoderOutputStream;

import java.io.IOException;
import java.io.OutputStream;

public class HexEncoderFactory implements OutputStreamFactory {

	public OutputStream create(OutputStream os) throws IOException {
		return new HexEncoderOutputStream(os);
	}
}
