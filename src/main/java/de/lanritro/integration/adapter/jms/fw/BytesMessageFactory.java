/*
 * Builds BytesMessage objects on the Context's session, first applying the given header table
 * through HeaderSetter and then optionally filling the body from a stream or a byte array. Both
 * body-filling overloads start from the header-only one, so every message gets its headers before
 * any content.
 */
package de.lanritro.integration.adapter.jms.fw;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.naming.NamingException;

/**
 * nur um BytesMessage zu erzeugen
 *
 */
public class BytesMessageFactory {

	private BytesMessageFactory(){}
	
	public static BytesMessage createMessage (Context jctx, Hashtable headers) 
		throws JMSException, NamingException {

		BytesMessage msg = jctx.getSession().createBytesMessage();		
		HeaderSetter.setHeader(jctx, headers, msg);
		return msg;
	}	
	
	public static BytesMessage createMessage (Context jctx, Hashtable ht, InputStream is) 
	 throws IOException, JMSException, NamingException {
		 
		BytesMessage msg = createMessage (jctx, ht);
		int l = 0;
		// Copies in chunks of up to 4096 bytes until read returns -1, writing only the l bytes
		// actually read; a 10000-byte stream might go in as 4096, 4096 and 1808. The stream is
		// left open for the caller.
		byte[] buff = new byte[4096];
		while ((l = is.read(buff)) != -1){
			msg.writeBytes(buff, 0, l);
		}
		return msg;
	 }		 
	
	public static BytesMessage createMessage (Context jctx, Hashtable ht, byte[] content) 
		throws JMSException, NamingException {
		 
		BytesMessage msg = createMessage (jctx, ht);
		msg.writeBytes(content);		
		return msg;
	 }	
}
