/*
 * Parses one Transition XML element into string fields: the transition id, plus action, result and
 * status for both the From and To sides. Any parse error is rethrown wrapped in a
 * RuntimeException. The From side is optional and leaves its three fields null when absent; the To
 * side is required.
 */
package de.lanritro.integration.engine.debug.impl;

import java.io.Serializable;
import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class DebugState implements Serializable {
	private static final long serialVersionUID = 5436377355721916467L;
    private String transId;
	private String fromAction;
	private String toAction;
	private String fromResult;
	private String toResult;
	private String fromStatus;
	private String toStatus;	
	/**
	 * @param strXML - XML
	 * <Transition id="1">
		<From action="101">
		<Result>FORK</Result>
		<Status>201</Status>
		</From>
		<To action="0">
		<Result>END</Result>
		<Status>201</Status>
		</To>
	   </Transition>
	 */
	public DebugState(String strXML) {
		try {
            // external entities and DTDs are not resolved
            SAXReader reader = new SAXReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = reader.read(new StringReader(strXML));
            // //Transition takes the first Transition anywhere in the document. Its id attribute
            // must exist, since getText is called on the lookup result without a null check.
            Node transitionNode = doc.selectSingleNode("//Transition");
            this.transId = transitionNode.selectSingleNode("./@id").getText();
            Node from = transitionNode.selectSingleNode("./From");
            // Without a From element the three from fields stay null, and their getters return
            // null.
            if (from != null) {
                this.fromAction = from.selectSingleNode("@action").getText();
            }
            // To, with its action attribute, Result and Status, must be present; if one is
            // missing, selectSingleNode returns null and the constructor fails on that line.
            this.toAction = transitionNode.selectSingleNode("./To/@action").getText();
            if (from != null) {
                this.fromResult = from.selectSingleNode("Result").getText();
            }
            this.toResult = transitionNode.selectSingleNode("./To/Result").getText();
            if (from != null) {
                this.fromStatus = from.selectSingleNode("Status").getText();
            }
            this.toStatus = transitionNode.selectSingleNode("./To/Status").getText();
		} catch (DocumentException ex) {
            // Wrapping keeps the constructor free of checked exceptions; the SAXException comes
            // from the setFeature calls.
            throw new RuntimeException(ex);
		} catch (SAXException ex) {
            throw new RuntimeException(ex);
		}
	}
	/**
	 * @return the fromAction
	 */
	public String getFromAction() {
		return fromAction;
	}
	/**
	 * @return the fromResult
	 */
	public String getFromResult() {
		return fromResult;
	}
	/**
	 * @return the fromStatus
	 */
	public String getFromStatus() {
		return fromStatus;
	}
	/**
	 * @return the toAction
	 */
	public String getToAction() {
		return toAction;
	}
	/**
	 * @return the toResult
	 */
	public String getToResult() {
		return toResult;
	}
	/**
	 * @return the toStatus
	 */
	public String getToStatus() {
		return toStatus;
	}
	/**
	 * @return the transId
	 */
	public String getTransId() {
		return transId;
	}
}
