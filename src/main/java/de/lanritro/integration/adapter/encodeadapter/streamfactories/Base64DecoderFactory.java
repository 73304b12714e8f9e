/*
 * Supplies the registry's base64 decoding with a new Base64DecoderOutputStream around the given
 * stream on every call.
 */
package de.lanritro.integration.adapter.encodeadapter.streamfactories;

import de.lanritro.integration.util.io.codecstreams.Base64DecoderOutputStream;

import java.io.IOException;
import java.io.OutputStream;

public class Base64DecoderFactory implements OutputStreamFactory {

	public OutputStream create(OutputStream os) throws IOException {
		return new Base64DecoderOutputStream(os, true);
	}
}
