/*
 * Turns a document's bytes into hexadecimal text and back using commons-codec Hex. The Status
 * stored by init is flagged on a null input, which returns null, and on any exception, which
 * returns a UTF-8 document holding the exception text.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import org.apache.commons.codec.binary.Hex;
import org.apache.log4j.Logger;

/**
 * The Hex Adapter.
 */
public class HexAdapter implements de.lanritro.integration.adapter.core.Adapter {
	
	/**
	 * Must be set by init before any encode or decode call, because the error paths use it.
	 */
	private Status status;

	private static final Logger logger = Logger.getLogger(HexAdapter.class);
	private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.core.Adapter#cleanup()
	 */
	public void cleanup() throws AdapterException {
	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.core.Adapter#getConfigurationBean()
	 */
	public Object getConfigurationBean() {
		return null;
	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.core.Adapter#init(de.lanritro.integration.adapter.core.Status, long)
	 */
	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;
	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.core.Adapter#doEncode(de.lanritro.integration.util.x4documents.X4Document)
	 */
	public X4Document doEncode(X4Document input) {
		
		X4Document output = null;

		try {
			
			// This check sits inside the try, but it returns null rather than an error document.
			if (input == null) {
				logger.error(bundle.getString("general_no_input"));
				this.status.setError();
				return null;
			}

			byte[] inputByte = input.getAsByteArray();
			// Each byte becomes two lowercase hex characters, e.g. bytes 0x0A, 0xFF give "0aff".
			char[] charHex = Hex.encodeHex(inputByte);
			// US-ASCII is enough because the output holds only 0-9 and a-f.
			output = X4DocumentFactory.createX4Document(new String (charHex), "US-ASCII", "text/plain");
			
		} catch (Exception e) {
			LogHelper.generalError(e);
			this.status.setError();
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}

		return output;

	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.core.Adapter#doDecode(de.lanritro.integration.util.x4documents.X4Document)
	 */
	public X4Document doDecode(X4Document input) {

		X4Document output = null;

		try {

			if (input == null) {
				logger.error(bundle.getString("general_no_input"));
				this.status.setError();
				return null;
			}

			// The text must be an even number of hex digits with no whitespace: "0aff" gives bytes
			// 0x0A, 0xFF, while "0af" or a trailing newline throws DecoderException, which is
			// caught below.
			char[] inputChar = input.getAsString().toCharArray();
			byte[] byteHex = Hex.decodeHex(inputChar);
			output = X4DocumentFactory.createX4Document(byteHex, null, "application/octet-stream");

		} catch (Exception e) {
			LogHelper.generalError(e);
			this.status.setError();
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}

		return output;
	}
	
}
