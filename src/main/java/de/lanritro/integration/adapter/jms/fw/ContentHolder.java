/*
 * Holds one message body, either as text or as raw bytes, and converts it on demand to a dom4j
 * document, a string, a byte array or Base64 text. Each constructor sets only one of the two
 * fields. Text is preferred when converting to a string or XML, bytes when converting to a byte
 * array or Base64.
 */
package de.lanritro.integration.adapter.jms.fw;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

import java.io.StringReader;

public class ContentHolder {
	
	private byte[] buff;
	private String content;
	

	public ContentHolder (byte[] b){
		buff = b;
	}
	
	public ContentHolder (String s){
		content = s;		
	}
	
	/**
	 * Returns null when neither field is set, for example after construction with a null argument;
	 * bytes are decoded with the platform default charset before parsing.
	 */
	public Document getDocument () throws DocumentException {
		
		if (content != null)
			return parseText(content);
		
		if (buff != null)
			return parseText(new String(buff));		

		return null;
	}
	
	/**
	 * A new reader per call, with external general and parameter entities and external DTD loading
	 * switched off, so parsing reads only the given text; a reader that rejects one of these
	 * features makes the call fail with DocumentException.
	 */
	private static Document parseText (String text) throws DocumentException {
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			throw new DocumentException(e);
		}
		return reader.read(new StringReader(text));
	}
	
	public String getContentAsString () {
		
		if (content != null)
			return content;
				
		if (buff != null)
			return new String(buff);		
		
		return "";
	}
	
	/**
	 * Returns the held array itself, not a copy, so changes made by the caller are visible in this
	 * holder.
	 */
	public byte[] getContentAsByteArray (){
		
		if (buff != null )
			return buff;
			
		if (content != null)
			return content.getBytes();
		else
			return new byte[0];
	}
	
	public String getAsBase64EncodedString () {
		
		if (buff != null)
			return new String(Base64.encodeBase64(buff));
		
		if (content != null)
			return new String(Base64.encodeBase64(content.getBytes()));
		
		return "";
	}
}
