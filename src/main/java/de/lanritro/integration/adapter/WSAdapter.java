/*
 * Turns the parameters into an input document, parses it through InputHandler into a dom4j
 * SAXContentHandler, and returns the built document as UTF-8 text/xml. On any failure it logs,
 * sets status to ERROR and returns the exception text instead. Status starts at OK, and no code
 * shown sets it back, so after an error it stays ERROR for later calls on this instance.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.util.admanutils.DocumentUtil;
import de.lanritro.integration.adapter.wsadapter.input.InputHandler;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.util.Hashtable;

import org.dom4j.io.SAXContentHandler;

public class WSAdapter implements XadManInterface {
	private int status = OK;
	private static final int OK = 1;
	private static final int ERROR = -1;
	
	public WSAdapter() {
	}
	
	public X4Document execute(Hashtable params) {	
		try {
			SAXContentHandler dom4jbuilder = new SAXContentHandler(); 
			InputHandler ch = new InputHandler(dom4jbuilder);
			
			X4Document doc = DocumentUtil.getInputDocument(params);
			// InputHandler receives the parse events and forwards them to dom4jbuilder, whose
			// document is read afterwards.
			doc.parseWithHandler(ch);
			return X4DocumentFactory.createX4Document(dom4jbuilder.getDocument(), "UTF-8", "text/xml");
			
		} catch (Exception e) {
			LogHelper.generalError(e);
			status = ERROR;
			return X4DocumentFactory.createX4Document(e.toString(),"UTF-8", null);
		}
	}
	
	public int getStatus() {
		return status;
	}
	
	public boolean Activate() {
		return true;
	}
	
	public boolean Passivate() {
		return true;
	}
	
	public void init() {}
	
}
