/*
 * Executes one request and writes its results as SAX events: an element named after the request
 * id, holding one serialized child per output part. It is used by InputHandler as each request
 * element closes.
 */
package de.lanritro.integration.adapter.wsadapter.output;

import de.lanritro.integration.adapter.wsadapter.request.Request;
import de.lanritro.integration.adapter.wsadapter.request.ResultSerializator;

import java.util.Iterator;
import java.util.Map;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Generates XML valid ouptut related to one request (Request self describing, 
 * generates its associated XML output). 
 */
public class Generator {
	private ContentHandler chandler;
	
	/**
	 * Class constructor.
	 * @param ch  ContentHandler implementation.
	 */
	public Generator(ContentHandler ch) {
		if(ch==null) throw new NullPointerException("Generator: ContentHandler is null.");
		chandler = ch;
	}
	
	/**
	 * Starts processing the request and serializes the results.
	 * @param req request to execute and process.
	 * @throws SAXException generated when some error occurs.
	 */
	public void generate(Request req) throws SAXException {
		String reqid = req.getId();
		// The request id becomes the element name, so it must be a valid XML name.
		chandler.startElement("", reqid, reqid, new AttributesImpl());
		try {
			Map map = req.execute();
			// The map is keyed by output part name; its iteration order decides the order of the
			// child elements.
			Iterator it2 = map.keySet().iterator();
			while(it2.hasNext()) {
				String key = (String)it2.next();
				ResultSerializator.serialize(map.get(key), key, chandler);
			}
			chandler.endElement("", reqid, reqid);			
		}catch(Exception ex) {
			// Any failure, whether in the call or in serialization, leaves the id element unclosed
			// and is rethrown as SAXException with the original kept as its cause.
			throw new SAXException(ex.getMessage(),ex);
		}
	}

}
