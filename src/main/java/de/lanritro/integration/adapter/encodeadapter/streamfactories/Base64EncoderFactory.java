/*
 * Supplies the registry's base64 encoding with a new Base64EncoderOutputStream around the given
 * stream on every call.
 */
package de.lanritro.integration.adapter.encodeadapter.streamfactories;

import de.lanritro.integration.util.io.codecstreams.Base64EncoderOutputStream;

import java.io.IOException;
import java.io.OutputStream;

public class Base64EncoderFactory implements OutputStreamFactory {

	public OutputStream create(OutputStream os) throws IOException {
		return new Base64EncoderOutputStream(os, true);
	}
}
