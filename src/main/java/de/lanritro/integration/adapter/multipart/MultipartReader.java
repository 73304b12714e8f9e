/*
 * Splits a multipart/mixed input document into its body parts. doGetDocument returns one part
 * chosen by the configured index, and doTraverse returns each part in turn over repeated calls.
 * getConfigurationBean and init must run before either method: the document methods read the bean
 * that getConfigurationBean creates, and init stores the Status used for error reporting and
 * appends the action id to both EngineContext keys. Each selected part is returned in one of two
 * ways: as its raw stream, tagged with the encoding and mime type that getHeaders takes from its
 * Content-Type header, or, when toXML is set, as the dom4j document built by createToXML. The
 * encoding and mimeType fields are shared; each document method first sets them from the input,
 * and getHeaders overwrites them for each part.
 */
package de.lanritro.integration.adapter.multipart;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.ProcessContext;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.text.MessageFormat;
import java.util.Enumeration;

import javax.mail.BodyPart;
import javax.mail.Header;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * This class implements an adapter that can read a MIMEMultipartDocument.
 */

public class MultipartReader implements Adapter {
	
	/**
	 * Status object to store status of the whole building process
	 */
	private Status status;
	
	/**
	 * The Configurationbean
	 */
	private ConfigurationBean confBean;
	
	private static final Logger logger = Logger.getLogger(MultipartReader.class);
	private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");
	
	/**
	 * This string is the encoding.
	 */
	private String encoding = null;
	
	/**
	 * This string is the mime type of the content.
	 */
	private String mimeType = null;
	
	/**
	 * This string is the key used to include the current position in the MimeMultipart in the EngineContext
	 */
	private String positionKey = MultipartReader.class.getName()+":position:";

	/**
	 * This string is the key used to include the MimeMultipart itself in the EngineContext
	 */
	private String documentKey = MultipartReader.class.getName()+":document:";
	
    /* (non-Javadoc)
     * @see de.lanritro.integration.adapter.core.Adapter#cleanup()
     */
    public void cleanup() throws AdapterException {
        
    }

    /* (non-Javadoc)
     * @see de.lanritro.integration.adapter.core.Adapter#getConfigurationBean()
     */
    public Object getConfigurationBean() {
    	// Each call replaces confBean with a fresh bean, so settings made on a bean returned
    	// earlier are no longer seen by the document methods.
    	confBean = new ConfigurationBean();
    	return confBean;
    }

    /* (non-Javadoc)
     * @see de.lanritro.integration.adapter.core.Adapter#init(de.lanritro.integration.adapter.core.Status, long)
     */
    public void init(Status status, long actionId) throws AdapterException {
    	this.status = status;
    	// Suffixing both keys with the action id gives each action its own traversal state within
    	// the EngineContext.
    	positionKey += actionId;
    	documentKey += actionId;
    }

    /**
     * Returns the body parts of the multipart input one by one on successive calls,
     * keeping the parsed message and the current position in the EngineContext.
     */
    public X4Document doTraverse(X4Document input) {
    	X4Document output = null;
        try {
        	EngineContext context = ProcessContext.getEngineContext();
        	// A null position means no traversal is in progress, so the input is parsed anew;
        	// otherwise the stored message is resumed and the input is ignored.
        	Integer position = (Integer) context.getObject(positionKey);
        	if(position != null) {
        		position = new Integer(position.intValue() + 1);
        		MimeMultipart mm = (MimeMultipart) context.getObject(documentKey);
        		// Once the advanced position reaches the part count, for example 3 for a message
        		// of three parts, both keys are removed so the next call starts a new traversal,
        		// and null is returned with status 0.
        		if(mm.getCount() <= position.intValue()) {
        			context.removeObject(positionKey);
        			context.removeObject(documentKey);
        			status.setStatus(0);
        			return null;
        		}
        		BodyPart bodyPart = mm.getBodyPart(position);
        		context.setObject(positionKey, new Integer(position.intValue()));
        		if(confBean.isToXML()) {
        			output = createToXML(bodyPart);
        			return output;
        		} else {
        			String[] headers = getHeaders(bodyPart);
        			output = X4DocumentFactory.createX4Document(bodyPart.getInputStream(), headers[0], headers[1]);
        			return output;
        		}
        	} else {	
        		if(input == null) {
                    logger.error(bundle.getString("general_no_input"));
                    status.setError();
                    return X4DocumentFactory.createX4Document("No Input.", "UTF-8", null);
        		}
        		encoding = input.getEncoding();
        		mimeType = input.getMimeType();
        		// The bytes are read as multipart/mixed whatever mime type the input itself
        		// declares.
        		ByteArrayDataSource byteDataSource = new ByteArrayDataSource(input.getAsByteArray(), "multipart/mixed");
        		MimeMultipart mm = new MimeMultipart(byteDataSource);
        		if(mm != null) {
        			context.setObject(documentKey, mm);
        			// Position 0 is stored before part 0 is returned, so the next call advances to
        			// part 1.
        			context.setObject(positionKey, new Integer(0));
        			BodyPart bodyPart = mm.getBodyPart(0);
        			if(confBean.isToXML()) {
        				output = createToXML(bodyPart);
        				return output;
        			} else {
        				String[] headers = getHeaders(bodyPart);
        				output = X4DocumentFactory.createX4Document(bodyPart.getInputStream(), headers[0], headers[1]);
        				return output;
        			}
        		} else {
        			logger.error(bundle.getString("unable_to_create_mimemultipart"));
        			status.setError();
        			return X4DocumentFactory.createX4Document("Input no multipart message.", "UTF-8", null);
        		}
        	}    		    	        
        }catch(Exception e) {
            status.setError();
            LogHelper.generalError(e);
            return X4DocumentFactory.createX4Document("Input no multipart message.", "UTF-8", null);
        }
    }

    public X4Document doGetDocument(X4Document input) {
    	X4Document output = null;
        try {
        	if(input == null) {
                logger.error(bundle.getString("general_no_input"));
                status.setError();
                return X4DocumentFactory.createX4Document("No input.", "UTF-8", null);
    		}
        	encoding = input.getEncoding();
        	mimeType = input.getMimeType();
        	if(input != null) {
        		ByteArrayDataSource byteDataSource = new ByteArrayDataSource(input.getAsByteArray(), "multipart/mixed");
        		MimeMultipart mm = new MimeMultipart(byteDataSource);
        		// The index is zero-based, so with 3 parts an index of 3 or more takes the error
        		// branch; a negative index passes this check but fails in getBodyPart and lands in
        		// the catch.
        		if(mm.getCount() > confBean.getIndex()) {
        			BodyPart bodyPart = mm.getBodyPart(confBean.getIndex());
        			if(confBean.isToXML()) {
        				output = createToXML(bodyPart);
        				return output;
        			} else {
        				String[] headers = getHeaders(bodyPart);
        				output = X4DocumentFactory.createX4Document(bodyPart.getInputStream(), headers[0], headers[1]);
        				return output;
        			}
        		} else {
        			logger.error(MessageFormat.format(bundle.getString("no_such_bodypart"), new Object[]{ new Integer(confBean.getIndex()), new Integer(mm.getCount()) }));
        			status.setError();
        			return X4DocumentFactory.createX4Document("No such part.", "UTF-8", null);
        		}
        	} 
        }catch(Exception e) {
            status.setError();
            LogHelper.generalError(e);
            // Unlike doTraverse, the exception text itself becomes the output document here.
            return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
        }
        return output;
    }

    /**
     * Returns {encoding, mimeType} for a part: the mime type is the Content-Type value up to its
     * first ';', and the encoding, when "charset" appears, starts eight characters after it,
     * skipping "charset=". For "text/plain; charset=ISO-8859-1" this gives ISO-8859-1 and
     * text/plain. Without a Content-Type header, the values left from the input or an earlier part
     * are returned.
     */
    public String[] getHeaders(BodyPart bodyPart) throws Exception {
    	String output[] = new String[2];
    	String headers[] = bodyPart.getHeader("Content-Type");
    	if(headers != null) {
    		String contentType = headers[0];
    		int endpos = contentType.indexOf(';');
    		if(endpos < 0)
    			endpos = contentType.length();
    		mimeType = contentType.substring(0, endpos);
    		if(contentType.indexOf("charset") > 0) {
    			int charsetpos = contentType.indexOf("charset");
    			endpos = contentType.indexOf(';', charsetpos);
    			// With no ';' after charset, indexOf gives -1, which is not above charsetpos, so
    			// the value runs to the end of the header.
    			if(endpos <= charsetpos)
    				endpos = contentType.length();
    			encoding = contentType.substring(charsetpos+8, endpos).trim();
    		}
    	}
    	output[0] = encoding;
    	output[1] = mimeType;
    	return output;
    }

    /**
     * Builds a document root holding a headers element, with one header/name/value entry per part
     * header in enumeration order, followed by a content element marked base64.
     */
    public X4Document createToXML(BodyPart bodyPart) throws Exception {
    	Enumeration enumeration = bodyPart.getAllHeaders();
    	Document doc = DocumentHelper.parseText("<document/>");
    	Element headersElement = doc.getRootElement().addElement("headers");
    	while(enumeration.hasMoreElements()) {
    		Header header = (Header) enumeration.nextElement();
    		Element headerElement = headersElement.addElement("header");
    		Element nameElement = headerElement.addElement("name");
    		nameElement.setText(header.getName());
    		Element valueElement = headerElement.addElement("value");
    		valueElement.setText(header.getValue());
    	}
    	Element bodyElement = doc.getRootElement().addElement("content");
    	bodyElement.addAttribute("encoding", "base64");
    	// What gets Base64-encoded is the content object's toString text, turned into bytes with
    	// the platform default charset.
    	byte[] encodedContent = Base64.encodeBase64(bodyPart.getContent().toString().getBytes());
		bodyElement.setText(new String(encodedContent));		
    	return X4DocumentFactory.createX4Document(doc);
    }
}
