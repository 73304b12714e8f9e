/*
 * Holds requests in insertion order and executes them one after another, writing the whole result
 * document as SAX events. It opens the document and a results root element, writes one element per
 * request id containing its serialized output parts, and closes both at the end.
 */
package de.lanritro.integration.adapter.wsadapter.request;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.WSDLException;

import org.apache.wsif.WSIFException;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Container for the requests results delivery. The requests are
 * executed in the order they were added.
 */
public class RequestContainer {
	/**
	 * A Vector, so requests keep the order in which addRequest received them.
	 */
	private List store;
	
	/**
	 * Class constructor.
	 */
	public RequestContainer() {
		store = new Vector();
	}

	/**
	 * Adds request to container to be processed.
	 * @param req  request to add.
	 */
	public void addRequest(Request req) {
		store.add(req);
	}
	
	/**
	 * Processes all requests and sends their results as SAX events.
	 * @param chandler  ContentHandler class instance to receive
	 * SAX events associated to the results obtained.
	 * @throws WSDLException 
	 * @throws WSIFException  some error ocurs invoking the web services.
	 * @throws SAXException  generated when some SAX error occurs.
	 */
	public void execute(ContentHandler chandler) throws WSDLException, WSIFException, SAXException {
		// Nothing is written before this, so callers must not have started the document
		// themselves.
		chandler.startDocument();
		chandler.startElement("", "results", "results", new AttributesImpl());
		Iterator it = store.iterator();
		while(it.hasNext()) {
			Request req = (Request)it.next();			
			String reqid = req.getId();
			// The request id is used as the element name for that request's results.
			chandler.startElement("", reqid, reqid, new AttributesImpl());
			try {
				Map map = req.execute();
				// One child element per output part, in the map's iteration order.
				Iterator it2 = map.keySet().iterator();
				while(it2.hasNext()) {
					String key = (String)it2.next();
					ResultSerializator.serialize(map.get(key), key, chandler);
				}				
				chandler.endElement("", reqid, reqid);
			}catch(Exception ex) {
				// The first failing request stops the loop; later requests are not executed, and
				// the results and document are left unclosed.
				throw new SAXException(ex);
			}
		}
		chandler.endElement("", "results", "results");
		chandler.endDocument();
	}
	
}
