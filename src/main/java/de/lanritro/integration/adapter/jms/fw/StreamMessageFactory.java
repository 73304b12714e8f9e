/*
 * Builds JMS stream messages from the Context's session and applies headers through HeaderSetter.
 * The overloads can then write a body of bytes, taken from an array or read in full from a stream,
 * as one byte-array object.
 */
package de.lanritro.integration.adapter.jms.fw;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.StreamMessage;
import javax.naming.NamingException;

public class StreamMessageFactory {

	//---------------------------
	// createMessage
	//---------------------------	
	public static StreamMessage createMessage(Context jctx, Hashtable headers) throws JMSException, NamingException{
		
		StreamMessage msg = jctx.getSession().createStreamMessage();
		
		HeaderSetter.setHeader(jctx, headers, msg);
		
		return msg;
		
	}
	
	public static StreamMessage createMessage(Context jctx, Hashtable ht, InputStream is) throws IOException, JMSException, NamingException{
		
		StreamMessage msg = createMessage(jctx, ht);
		
		int l = 0;
		byte[] buff = new byte[4096];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Reads the stream to its end in 4096-byte chunks, so the whole body is held in memory; a
		// 10000-byte stream takes reads of 4096, 4096 and 1808 bytes.
		while( (l = is.read(buff)) != -1 ){
			
			baos.write(buff, 0, l);
			
		}

		baos.close();
		
		msg.writeObject(baos.toByteArray());

		return msg;
		
	}
	
	public static StreamMessage createMessage(Context jctx, Hashtable ht, byte[] content) throws JMSException, NamingException{
		
		StreamMessage msg = createMessage(jctx, ht);
		msg.writeObject(content);
		
		return msg;
		
	}
	

}
