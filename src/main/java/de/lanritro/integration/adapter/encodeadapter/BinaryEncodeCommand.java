/*
 * Passes the input document's bytes through a stream chain that OutputStreamBuilder assembles from
 * the parameters, collects the result in memory and returns it as a new document whose MIME type
 * follows the output parameters.
 */
package de.lanritro.integration.adapter.encodeadapter;

import de.lanritro.integration.adapter.encodeadapter.streamfactories.EncodeAdapterException;
import de.lanritro.integration.adapter.encodeadapter.streamfactories.OutputStreamBuilder;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Map;

/**
 * A command usable on binary data.
 */
public class BinaryEncodeCommand implements EncodeCommand {

	public X4Document execute(X4Document input, Hashtable params)
			throws IOException, EncodeAdapterException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The builder's stream writes into out, so everything written to os ends up in the buffer
		// that becomes the result.
		OutputStream os = OutputStreamBuilder.build(params, out);
		
		InputStream is = new ByteArrayInputStream(input.getAsByteArray());
		int l = 0;
		byte[] buff = new byte[4096];
		// Copies in chunks of up to 4096 bytes until read returns -1; an empty input writes
		// nothing.
		while((l = is.read(buff)) != -1) {
			os.write(buff, 0, l);				
		}
		// Closing before toByteArray lets any wrapping stream flush what it still holds into out;
		// reading out earlier could miss that tail.
		os.close();
		
		return X4DocumentFactory.createX4Document(
				out.toByteArray(),
				"ASCII",
				getMimeType(params));
	}
	
	/**
	 * Compression wins over encoding, so OutCompress=TRUE with OutEncoding=base64 still gives
	 * application/octet-stream, while hex or base64 alone gives text/plain.
	 */
	private String getMimeType(Map params) {
		if (isParameterSet(params.get("OutCompress"), "true")) {
			return "application/octet-stream";
		}
		if (isParameterSet(params.get("OutEncoding"), "hex")) {
			return "text/plain";
		}
		if (isParameterSet(params.get("OutEncoding"), "base64")) {
			return "text/plain";
		}
		return "application/octet-stream";
	}

	/**
	 * Compares the value's toString case-insensitively; a missing (null) parameter counts as not
	 * set.
	 */
	private boolean isParameterSet(Object value, String expValue) {
		if (value == null) {
			return false;
		}
		if (value.toString().equalsIgnoreCase(expValue)) {
			return true;
		}
		return false;
	}
}
