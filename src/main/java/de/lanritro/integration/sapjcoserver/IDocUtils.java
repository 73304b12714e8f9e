/*
 * Turns a JCo IDoc into a dom4j element tree. The control-record fields become text children under
 * X4Mandatory. The IDoc's own XML is parsed and copied under X4Structure. The root is tagged with
 * the name of that XML's root element. addElement is the shared helper that appends one text
 * child.
 */
package de.lanritro.integration.sapjcoserver;

import com.sap.mw.idoc.IDoc;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class IDocUtils {

	public IDocUtils()
	{
	}

	/**
	 * X4Structure is added before X4Mandatory, so it comes first among the children. MSGTYPE sits
	 * one level deeper, inside X4MsgType within the mandatory block.
	 */
	public static Element convertIDoc(IDoc.Document idoc) throws Exception {
		Element el = DocumentHelper.createElement("X4IDoc");
		Element mandatory = DocumentHelper.createElement("X4Mandatory");
		addElement(mandatory, "X4RecipientPort", idoc.getRecipientPort());
		addElement(mandatory, "X4RecipientPartnerType", idoc.getRecipientPartnerType());
		addElement(mandatory, "X4RecipientPartnerNumber",
				idoc.getRecipientPartnerNumber());
		addElement(mandatory, "X4RecipientPartnerFunction",
				idoc.getRecipientPartnerFunction());
		addElement(mandatory, "X4RecipientAdress", idoc.getRecipientAddress());
		addElement(mandatory, "X4RecipientLogicalAdress",
				idoc.getRecipientLogicalAddress());
		addElement(mandatory, "X4SenderPort", idoc.getSenderPort());
		addElement(mandatory, "X4SenderPartnerType", idoc.getSenderPartnerType());
		addElement(mandatory, "X4SenderPartnerNumber",
				idoc.getSenderPartnerNumber());
		addElement(mandatory, "X4SenderPartnerFunction",
				idoc.getSenderPartnerFunction());
		addElement(mandatory, "X4SenderAddress", idoc.getSenderAddress());
		addElement(mandatory, "X4SenderLogicalAddress",
				idoc.getSenderLogicalAddress());

		Element msgType = DocumentHelper.createElement("X4MsgType");
		addElement(msgType, "MSGTYPE", idoc.getMessageType());
		mandatory.add(msgType);

		Element x4Structure = DocumentHelper.createElement("X4Structure");
		el.add(x4Structure);
		el.add(mandatory);

		Document doc = DocumentHelper.parseText(idoc.toXML());
		List segments = doc.selectNodes("/*");
		for (Iterator iterator = segments.iterator(); iterator.hasNext();) {
			Element segment = (Element) iterator.next();
			x4Structure.add(segment.createCopy());
		}
		el.addAttribute("type", doc.getRootElement().getName());
		el.addAttribute("description", "");
		return el;
	}

	/**
	 * A new element is created on each call, so two calls with the same name give two sibling
	 * children rather than replacing one.
	 */
	public static void addElement(Element base, String elName, String value) {
		Element pom = DocumentHelper.createElement(elName);
		pom.setText(value);
		base.add(pom);
	}
}
