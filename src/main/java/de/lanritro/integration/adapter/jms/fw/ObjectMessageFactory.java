/*
 * Builds ObjectMessage objects on the Context's session with headers applied through HeaderSetter,
 * optionally setting the body from XML that DeserializatorFacade turns back into a Java object.
 */
package de.lanritro.integration.adapter.jms.fw;

import de.lanritro.integration.util.sax.deserializationfw.DeserializatorFacade;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.naming.NamingException;

import org.xml.sax.InputSource;

public class ObjectMessageFactory {

	private ObjectMessageFactory(){}
	
	public static ObjectMessage createMessage (Context jctx, Hashtable headers) 
	throws JMSException, NamingException {

		ObjectMessage msg = jctx.getSession().createObjectMessage();		
		HeaderSetter.setHeader(jctx, headers, msg);
		
		return msg;
	}	
	
	public static ObjectMessage createMessage (Context jctx, Hashtable ht, String xml) 
	 throws IOException, JMSException, NamingException {
		 
		ObjectMessage msg = createMessage (jctx, ht);		
		
		// Null or blank XML leaves the body unset; otherwise any failure, whether a parse error or
		// a result that is not Serializable, is rethrown as RuntimeException.
		if (xml != null && xml.trim().length() > 0) {			
			try {
				msg.setObject((Serializable)DeserializatorFacade.deserialize(new InputSource(new StringReader(xml))));
			} catch (Exception sxex){
				throw new RuntimeException(sxex);
			}
		}
		
		return msg;
	 }
}
