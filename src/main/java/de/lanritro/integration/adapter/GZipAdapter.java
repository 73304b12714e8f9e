/*
 * Compresses a document's bytes with GZIP in doEncode and restores them in doDecode, copying
 * through an 8192-byte buffer into memory. init must run first, because both methods report
 * failure through the stored Status. A null input sets the error flag and returns null. Any
 * exception also sets the flag but returns a UTF-8 text document holding the exception text, so
 * callers must check the status rather than test for null.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;

/**
 * The GZIP Adapter.
 */
public class GZipAdapter implements de.lanritro.integration.adapter.core.Adapter {
	
	/**
	 * Set only by init; a null input or an exception calls setError on it, so it must be non-null
	 * by then.
	 */
	private Status status;

	private static final Logger logger = Logger.getLogger(GZipAdapter.class);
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
		byte[] buffer = new byte[8192];

		if (input == null) {
			logger.error(bundle.getString("general_no_input"));
			this.status.setError();
			return null;
		}

		try {
			InputStream in = input.getAsInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Compressed bytes go to an in-memory stream, so the whole result is held in memory.
			GZIPOutputStream gout = new GZIPOutputStream(out);
			int length;
			while ((length = in.read(buffer, 0, 8192)) != -1) {
				gout.write(buffer, 0, length);
			}
			// Closing finishes the GZIP stream and writes its trailer; calling toByteArray before
			// this would give truncated, undecodable output.
			gout.close();
			
			// No charset is set because the result is binary.
			output = X4DocumentFactory.createX4Document(out.toByteArray(), null, "application/octet-stream");
			out.close();
			in.close();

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
		byte[] buffer = new byte[8192];

		if (input == null) {
			logger.error(bundle.getString("general_no_input"));
			this.status.setError();
			return null;
		}

		try {
			InputStream in = input.getAsInputStream();
			// The constructor already reads the GZIP header, so input that is not GZIP throws here
			// and goes to the catch below.
			GZIPInputStream zipin = new GZIPInputStream(in);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int length;
			while ((length = zipin.read(buffer, 0, 8192)) != -1) {
				out.write(buffer, 0, length);
			}
			zipin.close();
			out.close();
			
			// toByteArray still works after close, since closing a ByteArrayOutputStream has no
			// effect.
			output = X4DocumentFactory.createX4Document(out.toByteArray(), null, "application/octet-stream");

		} catch (Exception e) {
			LogHelper.generalError(e);
			this.status.setError();
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}

		return output;
	
	}
	
}
