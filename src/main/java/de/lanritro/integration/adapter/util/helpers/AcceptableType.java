/*
 * Wraps one adapter input (a dom4j Document, an InputStream or an X4Document) in a single holder,
 * so that toX4Document can later turn any of them into an X4Document. The typed constructors store
 * their argument directly. The Object constructor checks the type first, so an unsupported object
 * is rejected when it is wrapped rather than when it is converted.
 */
package de.lanritro.integration.adapter.util.helpers;

import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.dom4j.Document;

/**
 * This Class defines basically all acceptable
 * input types of an adapter
 *
 */
public class AcceptableType {
	
	
	/**
	 * The wrapped input; null is allowed and converts to a null X4Document.
	 */
	private Object	obj	= null;


	/**
	 * Constructor for AcceptableType
	 * @param $doc org.dom4j.Document
	 */
	public AcceptableType(Document $doc) {
		obj = $doc;
	}
	
	
	/**
	 * Constructor for AcceptableType
	 * @param $is InputStream
	 */
	public AcceptableType(InputStream $is) {
		obj = $is;
	}
	
	
	/**
	 * Constructor for AcceptableType
	 * @param $obj Object
	 */
	public AcceptableType(Object $obj) {
		// Null passes this check, so wrapping null gives a holder that toX4Document maps to null.
		if (($obj == null) ||
				(	($obj instanceof Document) ||
					($obj instanceof InputStream) ||
					($obj instanceof X4Document)
				)
			) {
			obj = $obj;
			return;
		}
		throw new IllegalStateException("Not supported type (" + $obj.getClass() + ")");
	}
	

	/**
	 * Conversion order: an X4Document is returned as it is, a Document is handed to the factory,
	 * and a stream is read to its end into memory and parsed from those bytes.
	 */
	public static X4Document toX4Document(AcceptableType $obj) {
		if ($obj == null) return null;
		if ($obj.obj == null) return null;
		if ($obj.obj instanceof X4Document) return (X4Document)$obj.obj;
		if ($obj.obj instanceof Document) return X4DocumentFactory.createX4Document((Document)$obj.obj);
		if ($obj.obj instanceof InputStream) {
			// The stream is consumed by this call and closed in the finally block, whether or not
			// parsing succeeds.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int count = 0;
			// Reads in 4096-byte chunks and writes only count bytes each time, since the last read
			// usually fills just part of the buffer.
			byte[] buff = new byte[4096];
			try {
				while ( (count = ((InputStream)$obj.obj).read(buff)) != -1) baos.write(buff, 0, count);
				X4Document tmp = X4DocumentFactory.createX4Document(baos.toByteArray(), null, null);
				return tmp;
			} catch (IOException ioe) {
			} catch (Throwable t) {
				throw t;
			} finally { try { ((InputStream)$obj.obj).close(); } catch (Exception e) {} }
		}
		throw new IllegalStateException("Not supported type (" + $obj.obj + ")");
	}
}
