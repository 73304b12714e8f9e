package de.lanritro.integration.adapter.mail;

import de.lanritro.integration.util.x4documents.X4Document;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * Wrapper around {@link X4Document} for using it with JavaMail as
 * {@link DataSource}.
 *
 */
public class X4DocumentDataSource implements DataSource {

	/**
	 * Document to use.
	 */
	private X4Document x4Doc = null;

	/**
	 * filename.
	 */
	private String name = null;

	/**
	 * Init {@link X4Document}
	 *
	 * @param name
	 *            the Name.
	 * @param x4Doc
	 *            {@link X4Document} to use.
	 * @throws NullPointerException
	 *             if x4Doc is <code>null</code>.
	 */
	public X4DocumentDataSource(String name, final X4Document x4Doc) {
		if (x4Doc == null) {
			throw new NullPointerException("x4Doc is null.");
		}
		this.x4Doc = x4Doc;

		this.name = name;

	}

	@Override
	public InputStream getInputStream() throws IOException {
		// Each call returns a new stream over the document bytes, so JavaMail can read the content
		// more than once.
		return new ByteArrayInputStream(this.x4Doc.getAsByteArray());
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		// The returned stream is not kept, so anything written to it is discarded and the document
		// cannot be changed through this source.
		return new ByteArrayOutputStream();
	}

	@Override
	public String getContentType() {
		return "application/octet-stream";
	}

	@Override
	public String getName() {
		// A null name is reported as "unknown.name".
		return this.name != null ? this.name : "unknown.name";
	}

}
