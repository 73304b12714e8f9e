/*
 * Maps encoding names to stream factories and hands out encoding or decoding streams wrapped
 * around a caller's stream. One eagerly created instance fills its table once in the private
 * constructor. Lookups key on a direction prefix joined to the name, so one name maps to separate
 * factories for each direction.
 */
package de.lanritro.integration.adapter.encodeadapter.streamfactories;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Map;

/**
 * Use this registry to store factories to produce the required
 * OutputStreams.
 * The registry is based on singleton pattern.
 */
public class FactoryRegistry {

	/**
	 * Keys are a prefix plus an encoding name, e.g. DECODE plus hex gives DECODEhex.
	 */
	private Map store = new Hashtable();
	private static FactoryRegistry instance = new FactoryRegistry();
	
	private static final String ENCODE_PREFIX = "ENCODE";
	private static final String DECODE_PREFIX = "DECODE";

	private FactoryRegistry() {
		//put the standard OutputStreamFactories etc. in the store
		store.put(ENCODE_PREFIX+"hex", new HexEncoderFactory());
		store.put(ENCODE_PREFIX+"base64", new Base64EncoderFactory());
		store.put(DECODE_PREFIX+"hex", new HexDecoderFactory());
		store.put(DECODE_PREFIX+"base64", new Base64DecoderFactory());
		
		// The name zip maps to the GZIP streams in both directions.
		store.put(ENCODE_PREFIX + "zip",
				new GZIPCompressorFactory());
		store.put(DECODE_PREFIX + "zip",
				new GZIPDecompressorFactory());
	}
	
	public static FactoryRegistry getInstance() {
		return instance;
	}
 	
	public OutputStream createDecoderOutputStream(String encoding, OutputStream os) 
		throws EncodeAdapterException {
		
		try {
			return getOutputStreamFactory(DECODE_PREFIX + encoding).create(os);
		} catch(IOException ioex) {
			// An IOException raised while creating the stream becomes an EncodeAdapterException
			// whose message joins the exception class and its message.
			throw new EncodeAdapterException(new StringBuilder().append(ioex.getClass().toString())
					.append(" : ").append(ioex.getMessage()).toString());
		}
	}


	public OutputStream createEncoderOutputStream(String encoding, OutputStream os) 
		throws EncodeAdapterException {
		
		try {
			return getOutputStreamFactory(ENCODE_PREFIX + encoding).create(os);
		} catch(IOException ioex) {
			throw new EncodeAdapterException(new StringBuilder().append(ioex.getClass().toString())
					.append(" : ").append(ioex.getMessage()).toString());
		}
	}

	private OutputStreamFactory getOutputStreamFactory(String id) 
		throws EncodeAdapterException {
		
		OutputStreamFactory osf = (OutputStreamFactory) store.get(id);
		// Keys are matched case-sensitively, so Base64 or any unregistered name fails here with
		// the full key, e.g. ENCODEBase64, in the message.
		if (osf == null) {
			throw new EncodeAdapterException("Undefined encoding method ("+id+").");
		}
		return osf;
	}
}
