/*
 * Wraps various inputs in an X4Document, choosing the implementation from the input's runtime
 * type. The short overloads pass null encoding and MIME type to the three-argument forms. The
 * Object overloads dispatch by instanceof to those typed forms, and fall back to an object wrapper
 * that carries a serialization command. Strings go first to the DOM-based implementation and are
 * kept as bytes if that throws DocumentException; byte arrays and streams are kept as bytes.
 */
package de.lanritro.integration.util.x4documents;

import de.lanritro.integration.logging.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Create Instances of all implementations of X4Document
 *
 */
public class X4DocumentFactory {
	private X4DocumentFactory(){
		//prevent instantiation
	}

	public static X4Document createX4Document(final byte[] bytes){
		return createX4Document(bytes, null, null);
	}

	public static X4Document createX4Document(final Document doc){
		// Encoding is taken from the dom4j document's XML declaration and the MIME type is fixed
		// to text/xml.
		return createX4Document(doc, doc.getXMLEncoding(), "text/xml");
	}

	public static X4Document createX4Document(final String doc){
		return createX4Document(doc, null, null);
	}
	
	public static X4Document createX4Document(final InputStream is){
		return createX4Document(is, null, null);
	}

	public static X4Document createX4Document(final Object obj, final SerializationCommand cmd) throws SAXException, X4DocumentException{
		return createX4Document(obj,cmd,null,null);
	}

	public static X4Document createX4Document(final Object obj)throws SAXException, X4DocumentException{
		// With static type Object and two nulls, this resolves to the (Object, String, String)
		// overload, so a DefaultSerializationCommand is supplied.
		return createX4Document(obj,null,null);
	}

	public static X4Document createX4Document(final byte[] bytes, final String encoding, final String mimeType){
		return new ByteArrayBasedImpl(bytes,encoding,mimeType);
	}

	public static X4Document createX4Document(final Document doc, final String encoding, final String mimeType){
		return new DomBasedImpl(doc,encoding,mimeType);
	}

	public static X4Document createX4Document(final String doc, final String encoding, final String mimeType) throws X4DocumentException{
		try{
			return new DomBasedImpl(doc, encoding, mimeType);
		} catch (DocumentException de1) {
			try {
				// Fallback for text the DOM implementation rejects: bytes use the given charset,
				// or the platform default when encoding is null, and the MIME type defaults to
				// text/plain. For example, non-XML text with null encoding and null type becomes a
				// text/plain byte document.
				return new ByteArrayBasedImpl(encoding != null?doc.getBytes(encoding):doc.getBytes(),encoding, mimeType != null?mimeType:"text/plain");
			} catch (UnsupportedEncodingException e) {
				throw new X4DocumentException(e);
			}
		}
	}

	public static X4Document createX4Document(final InputStream is, final String encoding, final String mimeType) throws X4DocumentException{
		if(is == null){
			throw new NullPointerException("InputStream is null");
		}
		try{
			try{
				// Tries to rewind to the stream's mark so bytes consumed earlier are captured as
				// well.
				is.reset();
			} catch (Exception ignored){
				// streams without mark/reset support are read from their current position
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int l = 0;
			byte [] buff = new byte[4096];
			// Copies the rest of the stream in chunks of 4096 bytes; an empty stream yields a
			// zero-length array.
			while((l = is.read(buff)) != -1){
				baos.write(buff, 0, l);
			}
			return new ByteArrayBasedImpl(baos.toByteArray(),encoding, mimeType);
		} catch (IOException ioex){
			throw new X4DocumentException(ioex);
		} finally{
			// The stream is closed on every path, so callers cannot reuse it; a failure to close
			// is only logged and does not replace the result or a thrown exception.
			try{
				is.close();
			} catch (IOException e){
				LogHelper.generalError(e);
			}
		}
	}

	//Todo architecture
	public static X4Document createX4Document(final XMLReader reader, final X4Document doc) throws SAXException{
		throw new UnsupportedOperationException("not implemented yet");
	}

	public static X4Document createX4Document(final Object obj, final SerializationCommand cmd,final String encoding,final String mimeType) throws X4DocumentException{
		// Order matters: an existing X4Document is returned unchanged, and each known type is
		// routed to its own overload before the generic wrapper. A null fails every instanceof
		// check and ends in ObjectBasedImpl.
		if(obj instanceof X4Document){
			return (X4Document)obj;
		}
		if(obj instanceof InputStream){
			return createX4Document((InputStream)obj, encoding,mimeType);
		}
		if(obj instanceof Document){
			return createX4Document((Document)obj, encoding,mimeType);
		}
		if(obj instanceof byte[]){
			return createX4Document((byte[])obj, encoding, mimeType);
		}
		if(obj instanceof String){
			return createX4Document((String)obj, encoding, mimeType);
		}
		return new ObjectBasedImpl(obj, cmd,encoding,mimeType);

	}

	public static X4Document createX4Document(final Object obj,final String encoding,final String mimeType) throws X4DocumentException{
		return createX4Document(obj,new DefaultSerializationCommand(),encoding,mimeType);
	}

	public static X4Document createX4Document(final X4Document obj){
		return obj;
	}
}
