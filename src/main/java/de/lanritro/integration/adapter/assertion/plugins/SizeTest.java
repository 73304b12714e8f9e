package de.lanritro.integration.adapter.assertion.plugins;

import de.lanritro.integration.adapter.assertion.api.AssertionPlugin;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.dom4j.Document;

/**
 * <code>SizeTest</code> is a example implementation of the Xassertion plugin <code>AssertionPlugin</code>.
 * The test succeed if the input file has the "expectedSize" file size given in the parameter map.
 *
 */
public class SizeTest implements AssertionPlugin {

	/**
	 * -1 can never equal a measured size, so without a valid "expectedSize" every test fails.
	 */
	private long expectedSize = -1L;
		
	/**
	 * Initializes the plugin. This method must contain an entry for "expectedSize".
	 * @param params Map with initialization parameters.
	 * @see AssertionPlugin#init(java.util.Map)
	 */
	@Override
	public void init(Map params) {
		try {
			// A missing or non-numeric value falls back to -1.
			this.expectedSize = Long.parseLong((String)params.get("expectedSize"));			
		} catch (Exception ex) {
			this.expectedSize = -1L;
		}
	}

	/**
	 * Performs the assertion test. The test succeeds if the file size of the input document complies to the previously
	 * provided parameter map.
	 * @see AssertionPlugin#doAssert(java.lang.Object)
	 */
	@Override
	public boolean doAssert(Object input) {
		long length = 0L;

		if ( input instanceof InputStream ) {
			InputStream in = (InputStream)input;			
			try {
				// The number of bytes read up to the end is taken as the stream size.
				byte[] buf = new byte[8192];
				int n;
				while ( (n = in.read(buf)) != -1 ) {
					length += n;
				}
			} catch (IOException ex) {
				return false;
			}
			try {
				// Puts the stream back for later readers. This works only if the stream supports
				// and holds a mark, and failure is ignored.
				in.reset();		
			} catch (IOException ex) { }
			if ( length == this.expectedSize ) return true;
		} else if ( input instanceof Document ) {
			Document in = (Document)input;
			// Compares the character count of the serialized XML, not a byte count.
			if ( in.asXML().length() == this.expectedSize) {
				return true;
			}
		} else if ( input instanceof X4Document ) {
			X4Document in = (X4Document)input;
            InputStream is = in.getAsInputStream();
			try {
				length = is.skip(Long.MAX_VALUE);
				return length == this.expectedSize;
			} catch (IOException ex) {
				try {
					is.reset();
					is.close();
				} catch (IOException e) {}
				return false;
			}
		}
		// Any other input type, or null, fails the test.
		return false;
	}
}
