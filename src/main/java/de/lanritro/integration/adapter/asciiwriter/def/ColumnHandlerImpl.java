/*
 * Writes one column value to the stream it is given: identifier, prefix, the value or its default,
 * then suffix, after checking a regular expression and passing the value through a type handler
 * found by type name. Only handleData does work.
 */
package de.lanritro.integration.adapter.asciiwriter.def;

import de.lanritro.integration.adapter.asciiwriter.api.ASCIIWriterException;
import de.lanritro.integration.adapter.asciiwriter.api.Handler;
import de.lanritro.integration.adapter.asciiwriter.api.HandlerFactory;
import de.lanritro.integration.adapter.asciiwriter.api.TypeHandler;
import de.lanritro.integration.adapter.util.meta.api.Column;
import de.lanritro.integration.adapter.util.meta.api.Entity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

@SuppressWarnings( {"rawtypes", "UnnecessaryFullyQualifiedName"})
public class ColumnHandlerImpl implements Handler {
	private static final Logger logger = Logger.getLogger(ColumnHandlerImpl.class);
	// Static, so every instance shares it and a type handler resolved once is reused for all
	// columns.
	private static DefaultTypeHandlerRepository typeRep = new DefaultTypeHandlerRepository();

	private Column descr = null;
	private OutputStream out = null;

	@Override
	public void addInner(Handler inner, byte[] data) throws IOException, ASCIIWriterException {
		throw new UnsupportedOperationException("Column does not support inner elements");
	}

	@Override
	public void end() throws IOException, ASCIIWriterException {
	}

	@Override
	public Entity getDescriptor() {
		return descr;
	}

	@Override
	public void handleData(byte[] data) throws IOException, ASCIIWriterException {
		OutputStream outx = out;
		String pom = descr.getIdentifier().getIdentifierString();
		int identPos = -1;
		// A non-empty identifier goes before the prefix when the parent's identifier position is
		// zero or less; for a positive position the column is built in a buffer and the identifier
		// is spliced in at that byte offset.
		if (pom != null && !"".equals(pom)) {
			identPos = descr.getParent().getIdentifier().getPosition();
			if (identPos > 0)
				outx = new ByteArrayOutputStream();
			else
				out.write(pom.getBytes());
		}

		// Only null data takes the default value; an empty array is written as it is.
		if (data == null) {
			// pouzit defaultnu hodnotu
			data = descr.getDefaultValue().getBytes();
		}
		
		pom = descr.getPrefix();
		if (pom != null && !"".equals(pom)) {
			outx.write(pom.getBytes());
		}
		
		pom = descr.getRegexp();
		if (pom != null && !"".equals(pom)) {
			// The whole value, decoded with the platform charset, must match, and the check runs
			// after the prefix has already been written.
			Pattern p = Pattern.compile(pom);
			Matcher m = p.matcher(new String(data));
			if (!m.matches())
				throw new ASCIIWriterException("Data does not match regular expression");
		}
		
		//handle type
		TypeHandler h = typeRep.getTypeHandler(descr.getType().getTypeName());
		// A type with no handler leaves the bytes unchanged.
		if (h != null) {
			data = h.handleType(data, descr);
		}
		//write data
		outx.write(data);

		pom = descr.getSuffix();
		if (pom != null && !"".equals(pom)) {
			outx.write(pom.getBytes());
		}

		if (identPos > 0) {
			pom = descr.getIdentifier().getIdentifierString();
			if (pom!=null && !"".equals(pom)){
				// Example: buffer "ABCDEF", position 2 and identifier "ID" write "AB", "ID", then
				// "CDEF" to the real output.
				byte[] buf = ((ByteArrayOutputStream) outx).toByteArray();
				out.write(buf, 0, identPos);
				byte[] ident = pom.getBytes();
				out.write(ident);
				out.write(buf, identPos, buf.length - identPos);
			}
		}

	}

	@Override
	public void setDescriptor(Object descr) {
		this.descr = (Column) descr;
	}

	@Override
	public void setHandlerFactory(HandlerFactory factory) {
	}

	@Override
	public void setOutput(OutputStream out) {
		this.out=out;
		if (out==null)
			logger.warn("Output is null.");
	}

	@Override
	public void start() throws ASCIIWriterException {
	}

}
