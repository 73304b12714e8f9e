/*
 * Wraps the sink from the inside out: each parameter that is present adds a stream around the
 * current one, so InEncoding, wrapped last, is the first to see written bytes.
 */
package de.lanritro.integration.adapter.encodeadapter.streamfactories;

import java.io.OutputStream;
import java.util.Map;

/**
 * Builds the chain of streams the parameters ask for. Bytes written to the
 * returned stream are decoded (InEncoding: hex, base64), decompressed
 * (InCompress), compressed (OutCompress) and encoded (OutEncoding) in this
 * order before they reach the sink. Closing the returned stream closes the
 * whole chain.
 */
public class OutputStreamBuilder {

	public static OutputStream build(Map params, OutputStream sink) throws EncodeAdapterException {
		FactoryRegistry registry = FactoryRegistry.getInstance();
		OutputStream os = sink;

		// Any non-null value is used through its string form as the encoder name; a missing key
		// adds no layer, and with no parameters at all the sink itself is returned.
		if (params.get("OutEncoding") != null) {
			os = registry.createEncoderOutputStream(params.get("OutEncoding").toString(), os);
		}
		// Compression always uses the name zip; any value other than true, ignoring case, adds
		// nothing.
		if (isTrue(params.get("OutCompress"))) {
			os = registry.createEncoderOutputStream("zip", os);
		}
		if (isTrue(params.get("InCompress"))) {
			os = registry.createDecoderOutputStream("zip", os);
		}
		if (params.get("InEncoding") != null) {
			os = registry.createDecoderOutputStream(params.get("InEncoding").toString(), os);
		}
		return os;
	}

	/**
	 * Boolean.TRUE and the string "TRUE" both pass through toString; null counts as false.
	 */
	private static boolean isTrue(Object value) {
		return value != null && value.toString().equalsIgnoreCase("true");
	}
}
